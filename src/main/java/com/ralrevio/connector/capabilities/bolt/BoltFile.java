package com.ralrevio.connector.capabilities.bolt;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.common.log.Log;

import java.io.File;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Collection;

/**
 * File capability. Queries and transfers are started here, and their progress and results are
 * reported through Listener.
 */
public interface BoltFile {

	public static interface BoltFileInfo {

		/**
		 * @return true if file
		 */
		public boolean isFile();

		/**
		 * @return the path of the file or folder
		 */
		public String getPath();

		/**
		 * @return The size of the file or folder in bytes
		 */
		public long getSize();

		/**
		 * @return the last time a file or folder was modified
		 */
		public TimeInstant getUpdateTime();

		/**
		 * @return the crc32 of the file
		 */
		public Long getCrc32();

		/**
		 * @return the md5 of the file
		 */
		public String getMd5();

		/**
		 * @return the local File
		 */
		public File getFile();

	}
	
	/**
	 * Abstract class with empty default bodies, so a subclass overrides only the callbacks it
	 * needs.
	 */
	public static abstract class Listener {
		
		public void onFileInfosProgress(String path, BoltFileQuery query) {}

		public void onFileInfos(String path, BoltFileQuery query, Collection<BoltFileInfo> fileInfos) {}
		
		public void onFolderTransferProgress(String path, BoltFolderTransfer folderTransfer, int progressPercent) {}
		
		public void onFolderTransferComplete(String path, BoltFolderTransfer folderTransfer) {}

		public void onFileTransferProgress(String path, BoltFileTransfer fileTransfer, BoltFolderTransfer folderTransfer, int progressPercent) {}

		public void onFileTransferComplete(String path, BoltFileTransfer fileTransfer, BoltFolderTransfer folderTransfer, int result) {}
		
	}
	
	public static class BoltFileTransferResult {

		@Retention(RetentionPolicy.SOURCE)
		@IntDef({ FAILED, CANCELLED, COMMS_FAIL, SUCCESS, ALREADY_TRANSFERRED })
		public @interface BoltFileTransferResultEnum {}

		public static final int FAILED 					= 0;
		public static final int CANCELLED				= 1;
		public static final int COMMS_FAIL				= 2;
		public static final int SUCCESS					= 3;
		public static final int ALREADY_TRANSFERRED		= 4;

		/**
		 * ALREADY_TRANSFERRED also counts as success, so both 3 and 4 mean the transfer is done.
		 */
		public static boolean success(@BoltFileTransferResultEnum int fileTransferResult) {
			return fileTransferResult == SUCCESS || fileTransferResult == ALREADY_TRANSFERRED;
		}

		public static @NonNull String toString(@BoltFileTransferResultEnum int fileTransferResult) {
			switch (fileTransferResult) {
				case FAILED:
					return "FAILED";
				case CANCELLED:
					return "CANCELLED";
				case COMMS_FAIL:
					return "COMMS_FAIL";
				case SUCCESS:
					return "SUCCESS";
				case ALREADY_TRANSFERRED:
					return "ALREADY_TRANSFERRED";
				default:
					// An unknown code is reported through Log.assert_. If that returns, the name
					// still carries the value, for example 7 gives "UNKNOWN_7".
					Log.assert_(fileTransferResult);
					return "UNKNOWN_" + fileTransferResult;
			}
		}

	}

	/**
	 * These codes overlap the transfer result codes but mean different things: 0 is COMPLETE here
	 * but FAILED there. Never mix the two sets.
	 */
	public static class BoltFileStopFileTransferResult {

		@Retention(RetentionPolicy.SOURCE)
		@IntDef({ COMPLETE, CANCELLED, FILE_READ_ERROR })
		public @interface BoltFileStopFileTransferResultEnum {}

		public static final int COMPLETE			= 0;
		public static final int CANCELLED			= 1;
		public static final int FILE_READ_ERROR		= 2;

	    public static @NonNull String toString(@BoltFileStopFileTransferResultEnum int stopFileTransferResult) {
			switch (stopFileTransferResult) {
				case COMPLETE:
					return "COMPLETE";
				case CANCELLED:
					return "CANCELLED";
				case FILE_READ_ERROR:
					return "FILE_READ_ERROR";
				default:
					// Unlike BoltFileTransferResult.toString, an unknown code gives "ERR" without
					// its value.
					Log.assert_(stopFileTransferResult);
					return "ERR";
			}
		}

	}
	
	/**
     * Query the specified remote base folder
     * @param query
     * @return true if the send was successful
     */
    public boolean sendGetFileInfos(@NonNull String cfg_setting, @NonNull BoltFileQuery query);
    
    /**
	 * Schedule the registration of a File Transfer
	 * @param path
	 */
	public void registerFileTransfer(@Nullable String path, int transferId, @NonNull BoltFileTransfer file);
	
	/**
	 * Schedule the registration of a Folder Transfer
	 * @param path
	 */
	public boolean registerFolderTransfer(@NonNull String path, int transferId, @NonNull BoltFolderTransfer folder);
	
	public void cancelFolderTransfer(@NonNull BoltFolderTransfer folder);
	
	public void cancelAllFileTransfers();

	public void addListener(@NonNull Listener listener);
	public void removeListener(@NonNull Listener listener);

}
