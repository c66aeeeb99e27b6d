package com.ralrevio.connector.capabilities.bolt;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.ralrevio.common.android.AsyncTask;
import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.common.io.FileHelper;
import com.ralrevio.common.log.Log;
import com.ralrevio.connector.capabilities.bolt.BoltFile.BoltFileInfo;
import com.ralrevio.connector.packets.bolt.file.BFileGetInfosCodec;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * A Query to Get File Infos from a Bolt.
 */
public class BoltFileQuery {

	@NonNull
	private static final String TAG = "BoltFileQuery";
	
	public static interface QueryCallback {
		public void onComplete(@NonNull List<BoltFileInfo> fileInfos);
	}
	
	/**
	 * Creates a query which will only include files.
	 * @param baseFolderPath
	 */
	@NonNull
	public static BoltFileQuery files(@NonNull String baseFolderPath) {
		return new BoltFileQuery(baseFolderPath, true, false);
	}
	
	/**
	 * Creates a query which will include files and folders.
	 * @param baseFolderPath
	 */
	@NonNull
	public static BoltFileQuery filesAndFolders(@NonNull String baseFolderPath) {
		return new BoltFileQuery(baseFolderPath, true, true);
	}
	
	/**
	 * Creates a query which will only include folders.
	 * @param baseFolderPath
	 */
	@NonNull
	public static BoltFileQuery folders(@NonNull String baseFolderPath) {
		return new BoltFileQuery(baseFolderPath, false, true);
	}
	
	@NonNull
	private final String baseFolderPath;
	
	private final boolean includeFolders;
	
	private final boolean includeFiles;
	
	private boolean returnMd5;
	
	private boolean returnZipped;
	
	private boolean returnCrc32;

	/**
	 * The depth to search for matches
	 */
	private int maxDepth = 1;
	
	@Nullable
	private String nameMatch;
	
	@Nullable
	private String nameContains;
	
	@Nullable
	private String nameRegex;
	
	@Nullable
	private TimeInstant updatedAfter;
	
	/**
	 * Argument order is files first, then folders. If both are false, matches rejects every
	 * regular file and directory.
	 */
	public BoltFileQuery(@NonNull String baseFolderPath, boolean includeFiles, boolean includeFolders) {
		this.baseFolderPath = baseFolderPath;
		this.includeFiles = includeFiles;
		this.includeFolders = includeFolders;
	}

	/**
	 * Carries over every filter and flag. updatedAfter is the same TimeInstant reference, not a
	 * new one.
	 */
	@NonNull
	public BoltFileQuery copy(@NonNull String newBaseFolderPath) {
		BoltFileQuery copy = new BoltFileQuery(newBaseFolderPath, includeFiles, includeFolders);
		
		copy.maxDepth = this.maxDepth;
		copy.nameMatch = this.nameMatch;
		copy.nameContains = this.nameContains;
		copy.nameRegex = this.nameRegex;
		copy.returnMd5 = this.returnMd5;
		copy.returnZipped = this.returnZipped;
		copy.returnCrc32 = this.returnCrc32;
		copy.updatedAfter = this.updatedAfter;
		
		return copy;
	}
	
	@NonNull
	public String getBaseFolderPath() {
		return baseFolderPath;
	}
	
	public int getMaxDepth() {
		return maxDepth;
	}
	
	@Nullable
	public String getNameContains() {
		return nameContains;
	}
	
	@Nullable
	public String getNameMatch() {
		return nameMatch;
	}
	
	@Nullable
	public String getNameRegex() {
		return nameRegex;
	}
	
	@Nullable
	public TimeInstant getUpdatedAfter() {
		return updatedAfter;
	}

	public boolean isIncludeFiles() {
		return includeFiles;
	}

	public boolean isIncludeFolders() {
		return includeFolders;
	}
	
	public boolean isReturnCrc32() {
		return returnCrc32;
	}
	
	public boolean isReturnMd5() {
		return returnMd5;
	}

	public boolean isReturnZipped() {
		return returnZipped;
	}
	
	/**
	 * Every filter that is set must pass. A null filter is skipped, and a path that does not exist
	 * never matches.
	 */
	public boolean matches(@NonNull File file) {
		if (!file.exists()) {
			return false;
		}
		
		if (!includeFolders && file.isDirectory()) {
			return false;
		}
		
		if (!includeFiles && file.isFile()) {
			return false;
		}
		
		String name = file.getName();
		
		if (this.nameMatch != null) {
			// Exact, case-sensitive comparison against the last name component only.
			if (!name.equals(this.nameMatch)) {
				return false;
			}
		}
		
		if (this.nameContains != null) {
			if (!name.contains(this.nameContains)) {
				return false;
			}
		}
		
		if (this.nameRegex != null) {
			// String.matches must match the whole name, so "gpx" does not match "ride.gpx" but
			// ".*\\.gpx" does. An invalid pattern throws on each call.
			if (!name.matches(this.nameRegex)) {
				return false;
			}
		}
		
		if (this.updatedAfter != null) {
			// The bound is inclusive: a file modified exactly at updatedAfter.asMs() is kept.
			// lastModified returns 0 when it cannot be read, so such a file fails any positive
			// bound.
			if (file.lastModified() < this.updatedAfter.asMs()) {
				return false;
			}
		}
		
		return true;
	}

	@NonNull
	public BoltFileQuery maxDepth(int maxDepth) {
		// Accepts 1 to 255. Any other value leaves the depth unchanged, for example maxDepth(0)
		// keeps the default of 1, and is reported through Log.assert_.
		if (maxDepth >= 1 && maxDepth <= 255) {
			this.maxDepth = maxDepth;
		} else {
			Log.assert_(maxDepth);
		}
		return this;
	}

	/**
	 * Only returns files that contain the specified matched string.
	 * @param nameContains
	 * @return {@code this}
	 */
	@NonNull
	public BoltFileQuery nameContains(@Nullable String nameContains) {
		this.nameContains = nameContains;
		return this;
	}
	
	/**
	 * Only returns files that match the specified filename.
	 * @param nameMatch
	 * @return {@code this}
	 */
	@NonNull
	public BoltFileQuery nameMatch(@Nullable String nameMatch) {
		this.nameMatch = nameMatch;
		return this;
	}
	
	/**
	 * Only returns files that match the specified regular expression.
	 * @param nameRegex
	 * @return {@code this}
	 */
	@NonNull
	public BoltFileQuery nameRegex(@Nullable String nameRegex) {
		this.nameRegex = nameRegex;
		return this;
	}
	
	/**
	 * Asynchronously do the query in a background thread.
	 * @param callback
	 */
	public void queryAsync(@NonNull final QueryCallback callback) {
		// The listing runs in onBackground. onComplete forwards the result to the callback without
		// checking the cancelled flag.
		new AsyncTask<Void, Void, List<BoltFileInfo>>("BoltFileQuery", "queryAsync") {

			@Override
			protected List<BoltFileInfo> onBackground(Void[] params) {
				return querySync();
			}
			
			@Override
			protected void onComplete(List<BoltFileInfo> result, boolean cancelled) {
				callback.onComplete(result);
			}
			
		}.start();
	}

	/**
	 * Synchronously perform the query.
	 */
	@WorkerThread
	@NonNull
	public List<BoltFileInfo> querySync() {
		final List<BoltFileInfo> boltFileInfos = new ArrayList<>();
		
		final File baseFolder = new File(baseFolderPath);
		
		// A missing base path, or one that is not a directory, gives an empty list and a log
		// entry, not an exception.
		if (baseFolder.isDirectory()) {
			// Directories and files both pass through matches, so the include flags decide what is
			// listed.
			FileHelper.listFilesRecursive(baseFolder, maxDepth, new FileHelper.ListFilesRecursiveListener() {
				
				@Override
				public void onDir(@NonNull File dir) {
					if (matches(dir)) {
						// MD5 and CRC32 are computed only when the query asked for them.
						BoltFileInfo boltFileInfo = BFileGetInfosCodec.BoltFileInfoImplem.fromFile(dir, returnMd5, returnCrc32);
						boltFileInfos.add(boltFileInfo);
					}
				}
				
				@Override
				public void onFile(@NonNull File file) {
					if (matches(file)) {
						BoltFileInfo boltFileInfo = BFileGetInfosCodec.BoltFileInfoImplem.fromFile(file, returnMd5, returnCrc32);
						boltFileInfos.add(boltFileInfo);
					}
				}
				
			});
		} else {
			Log.e(TAG, "querySync baseFolderPath is not a folder", baseFolderPath);
		}
		
		return boltFileInfos;
	}

	/**
	 * Set if the crc should be returned for any matches.
	 * @return {@code this}
	 */
	@NonNull
	public BoltFileQuery returnCrc32() {
		this.returnCrc32 = true;
		return this;
	}
	
	/**
	 * Set if the md5 should be returned for any matches.
	 * @return {@code this}
	 */
	@NonNull
	public BoltFileQuery returnMd5() {
		this.returnMd5 = true;
		return this;
	}

	@NonNull
	public BoltFileQuery returnZipped(boolean returnZipped) {
		this.returnZipped = returnZipped;
		return this;
	}

	/**
	 * @return a String representation of this BoltFileQuery
	 */
	@NonNull
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("BoltFileQuery [ ");
		
		sb.append("base=").append(baseFolderPath).append(includeFiles ? " files" : " no-files").append( includeFolders ? " folders" : " no-folders").append(returnMd5 ? " md5" : " no-md5").append(returnZipped ? " zip" : " no-zip").append(returnCrc32 ? " crc32" : " no-crc32");
		
		sb.append(" depth=").append(maxDepth);
		sb.append(" match=").append(nameMatch);
		sb.append(" contains=").append(nameContains);
		sb.append(" regex=").append(nameRegex);
		
		sb.append(']');
		return sb.toString();
	}

	/**
	 * Only returns files updated after updatedAfter.
	 * @param updatedAfter
	 * @return {@code this}
	 */
	@NonNull
	public BoltFileQuery updatedAfter(@Nullable TimeInstant updatedAfter) {
		this.updatedAfter = updatedAfter;
		return this;
	}

}
