/*
 * Describes one file operation between local storage and the device as an operation type plus a
 * local and a remote File. Instances come only from the static factories. DELETE leaves the local
 * file null, and every other factory sets both files. equals and hashCode cover all three fields,
 * so equal transfers can be used as set members or map keys.
 */
package com.ralrevio.connector.capabilities.bolt;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;
import java.util.Objects;

public class BoltFileTransfer {
	
	public static enum BoltFileTransferType {
		PULL,
		PULL_DELTA,
		PUSH, 
		PUSH_DELTA,
		TWO_WAY_MD5,
		DELETE;
	}
	
	private final BoltFileTransferType mType;
	
	private final File mLocalFile;
	
	private final File mRemoteFile;

	/**
	 * Private, so the factories are the only way to build an instance. This keeps the rule that
	 * only DELETE has a null local file.
	 */
	private BoltFileTransfer(BoltFileTransferType type, File localFile, File remoteFile) {
		mType = type;
		mLocalFile = localFile;
		mRemoteFile = remoteFile;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		BoltFileTransfer that = (BoltFileTransfer) o;
		if (mType != that.mType) return false;
		if (!Objects.equals(mLocalFile, that.mLocalFile)) return false;
		return mRemoteFile.equals(that.mRemoteFile);
	}

	/**
	 * @return the type of operation to perform on the remote file
	 */
	@NonNull
	public BoltFileTransferType getBoltFileTransferType() {
		return mType;
	}
	
	/**
	 * @return the local file
	 * <li>Can be null for delete operation. 
	 * <li>For PULL this is a target file. 
	 * <li>For PUSH this is a source file.
	 */
	@Nullable
	public File getLocalFile() {
		return mLocalFile;
	}

	/**
	 * Returns 0 when the local file is null (DELETE), does not exist yet, or is a directory,
	 * because isFile is false in each case. For example, a PULL target not yet downloaded reports
	 * 0.
	 */
	public long getLocalFileSize() {
		File file = getLocalFile();
		if (file != null && file.isFile()) {
			return file.length();
		} else {
			return 0;
		}
	}
	/**
	 * @return the path of the remote file
	 */
	@NonNull
	public String getRemotePath() {
		return mRemoteFile.getPath();
	}
	
	/**
	 * Returns the same field as getBoltFileTransferType.
	 */
	@NonNull
	public BoltFileTransferType getType() {
		return mType;
	}

	/**
	 * Agrees with equals: the three fields are folded in with a multiplier of 31, and a null local
	 * file adds 0.
	 */
	@Override
	public int hashCode() {
		int result = mType.hashCode();
		result = 31 * result + (mLocalFile != null ? mLocalFile.hashCode() : 0);
		result = 31 * result + mRemoteFile.hashCode();
		return result;
	}

	/**
	 * @return a String representation of this BoltFileTransfer
	 */
	@Override
	public @NonNull String toString() {
		StringBuilder sb = new StringBuilder("BoltFileTransfer [");
		
		sb.append(mType);
		
		// Only the file names are printed, not the full paths, so two transfers in different
		// folders can look the same in logs.
		sb.append(" local=").append(mLocalFile != null ? mLocalFile.getName() : "null");
		sb.append(" remote=").append(mRemoteFile.getName());
		
		sb.append(']');
		return sb.toString();
	}

	@NonNull
	public static BoltFileTransfer delete(@NonNull File remoteFile) {
		return new BoltFileTransfer(BoltFileTransferType.DELETE, null, remoteFile);
	}

	/**
	 * The local target is the folder joined with the remote file's name. For example, remote
	 * /a/log.fit with folder /data becomes /data/log.fit as a PULL.
	 */
	@NonNull
	public static BoltFileTransfer pullToFolder(@NonNull File remoteFile, @NonNull File localFolder) {
		return pullToFile(remoteFile, new File(localFolder, remoteFile.getName()));
	}

	@NonNull
	public static BoltFileTransfer pullToFile(@NonNull File remoteFile, @NonNull File localFile) {
		return new BoltFileTransfer(BoltFileTransferType.PULL, localFile, remoteFile);
	}

	/**
	 * Builds the target the same way as pullToFolder, but produces a PULL_DELTA transfer.
	 */
	@NonNull
	public static BoltFileTransfer pullDeltaToFolder(@NonNull File remoteFile, @NonNull File localFolder) {
		return pullDeltaToFile(remoteFile, new File(localFolder, remoteFile.getName()));
	}

	@NonNull
	public static BoltFileTransfer pullDeltaToFile(@NonNull File remoteFile, @NonNull File localFile) {
		return new BoltFileTransfer(BoltFileTransferType.PULL_DELTA, localFile, remoteFile);
	}

	/**
	 * The argument order is local first, then remote, which is the reverse of the pull factories.
	 */
	@NonNull
	public static BoltFileTransfer push(@NonNull File localFile, @NonNull File remotePath) {
		return new BoltFileTransfer(BoltFileTransferType.PUSH, localFile, remotePath);
	}

	@NonNull
	public static BoltFileTransfer pushDelta(@NonNull File localFile, @NonNull File remotePath) {
		return new BoltFileTransfer(BoltFileTransferType.PUSH_DELTA, localFile, remotePath);
	}

}
