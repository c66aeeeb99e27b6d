/*
 * Holds a folder transfer as a value: a transfer type, the query that picks the source files, and
 * the destination folder, all fixed when it is built. The getters hand these back as they are.
 * equals and hashCode compare all three fields, so two transfers built from equal parts count as
 * the same in a set or as a map key. toString prints the query's base folder path and the
 * destination path.
 */
package com.ralrevio.connector.capabilities.bolt;

import androidx.annotation.NonNull;

import com.ralrevio.connector.capabilities.bolt.BoltFileTransfer.BoltFileTransferType;

import java.io.File;

/**
 * A transfer of every file a query matches, from the query's base folder to a destination folder
 * (on the device for a push, locally for a pull). Each matched file becomes one
 * {@link BoltFileTransfer}, with the source base folder swapped for the destination folder.
 */
public class BoltFolderTransfer {

	private final BoltFileTransferType mType;

	private final BoltFileQuery mSrcQuery;

	private final File mDstFolder;

	/**
	 * The parameters are marked non-null but not checked here; a null would surface later as a
	 * NullPointerException in equals, hashCode or toString.
	 */
	public BoltFolderTransfer(@NonNull BoltFileTransferType type, @NonNull BoltFileQuery srcQuery, @NonNull File dstFolder) {
		mType = type;
		mSrcQuery = srcQuery;
		mDstFolder = dstFolder;
	}

	/**
	 * @return the type of operation to perform on each file
	 */
	@NonNull
	public BoltFileTransferType getTransferType() {
		return mType;
	}

	/**
	 * @return the query that selects the files to transfer
	 */
	@NonNull
	public BoltFileQuery getSrcQuery() {
		return mSrcQuery;
	}

	/**
	 * @return the folder the files go to
	 */
	@NonNull
	public File getDstFolder() {
		return mDstFolder;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		BoltFolderTransfer that = (BoltFolderTransfer) o;
		// Enum constants are singletons, so an identity test is enough for the type.
		if (mType != that.mType) return false;
		if (!mSrcQuery.equals(that.mSrcQuery)) return false;
		return mDstFolder.equals(that.mDstFolder);
	}

	@Override
	public int hashCode() {
		// Mixes the same three fields that equals compares, with the usual factor of 31, so equal
		// transfers always get equal hashes.
		int result = mType.hashCode();
		result = 31 * result + mSrcQuery.hashCode();
		result = 31 * result + mDstFolder.hashCode();
		return result;
	}

	@Override
	public @NonNull String toString() {
		return "BoltFolderTransfer [" + mType + " src=" + mSrcQuery.getBaseFolderPath() + " dst=" + mDstFolder.getPath() + "]";
	}
}
