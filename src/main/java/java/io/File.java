package java.io;

/**
 * An abstract representation of a file system entity identified by a pathname.
 * The entity may or not be present on the file system. Therefore, a File
 * object can be exists, a directory or a file.
 */
public class File {

	/**
	 * Path separator for file storage on this system. Returns a constant
	 * character value representing the system dependent path separator as a
	 * char (for example '/').
	 */
	public static final char separatorChar;

	/**
	 * Path separator for file storage on this system. Returns a String version
	 * of separatorChar, obtained by caling Character.toString( char ) on
	 * separatorChar.
	 * 
	 * @see File#separatorChar
	 */
	public static final String separator = System.getProperty("file.separator");

	/**
	 * System dependent path separator character. Returns a constant character
	 * value representing the system dependent path separator as a char (for
	 * example ';').
	 */
	public static final char pathSeparatorChar;

	/**
	 * System dependent path separator character. Returns a String version of
	 * pathSeparatorChar, obtained by caling Character.toString( char ) on
	 * separatorChar.
	 */
	public static final String pathSeparator = System
			.getProperty("path.separator");

	/**
	 * The path is normalized once in the constructor and never reassigned, so the cached absolute
	 * bytes stay valid.
	 */
	private String path;
	private byte[] absolute;

	/**
	 * @param parent
	 *            may be an absolute or a relative path
	 * @param child
	 *            the child path name
	 * @throws NullPointerException
	 *             if the child path name is null
	 */
	public File(String parent, String child) {
		// The null check comes before normalize, which would otherwise fail with a less direct
		// error.
		if (child == null)
			throw new NullPointerException();

		// allows not to duplicate path separator at constructor calling;
		if (parent == null || parent.length() == 0)
			path = normalize(child);
		else
			path = normalize(new StringBuffer().append(parent)
					.append(separatorChar).append(child).toString());
	}

	/**
	 * @param parent
	 *            the parent file, may be null
	 * @param child
	 *            the child path name
	 * @throws NullPointerException
	 *             if the child path name is null
	 */
	public File(File parent, String child) {
		// A null parent becomes "", so the child is taken on its own and is not made absolute by a
		// leading separator.
		this((parent == null ? "" : parent.getPath()), child);
	}

	/**
	 * @param path
	 *            may be an absolute or a relative path
	 * @throws NullPointerException
	 *             if the path is null
	 */
	public File(String path) {
		this("", path);
	}

	/**
	 * @return true if and only if the File exists and can be read; false if the
	 *         File does not exist or cannot be read.
	 */
	public boolean canRead() {
		return (exists() && testNative(absolute(), IsReadable));
	}

	/**
	 * @return true if and only if the File exists and can be write; false if
	 *         the File does not exist or cannot be write.
	 */
	public boolean canWrite() {
		return (exists() && testNative(absolute(), IsWritable));
	}

	/**
	 * Computes the lexical ordering of this file and the specified file.
	 * returns the difference between the file names of the files
	 * respectively to this file and the specified file.
	 * 
	 * @return a negative integer if this File is less than the specified File.
	 *         a positive integer if this File is greater than the speceified
	 *         File. zero if this File is equal to the specified File.
	 */
	public int compareTo(File file) {
		// Where the separator is a backslash, paths compare case-insensitively, so equals treats
		// "A.TXT" and "a.txt" as the same file.
		if (separatorChar == '\\') {
			// Comparison made in order to supress the case
			return (this.getPath().toUpperCase().compareTo(file.getPath()
					.toUpperCase()));
		} else {
			return this.getPath().compareTo(file.getPath());
		}
	}

	/**
	 * @return a negative integer if this File is less than the specified File.
	 *         a positive integer if this File is greater than the speceified
	 *         File. zero if this File is equal to the specified File.
	 */
	public int compareTo(Object o) {
		// Throws ClassCastException when the argument is not a File.
		return this.compareTo((File) o);
	}

	private native int touchNative(byte[] path);

	/**
	 * The java doc talks about an atomic operation that finds the containing
	 * directory and that checks against a filename already present. but here
	 * it's not the case.
	 * 
	 * @return true if and only if the named file does not exist and was
	 *         successfully created; false if the named file already exists.
	 * @throws IOException
	 *             if the file cannot be created.
	 */
	public boolean createNewFile() throws IOException {
		// Native codes: 0 created, 1 already there, 2 is a directory, anything else is a failure.
		// createTempFile relies on 1 to try the next name.
		switch (touchNative(absolute())) {
		case 0:
			return true;
		case 1:
			return false;
		case 2:
			throw new IOException("The file is a directory.");
		default:
			throw new IOException("Creation failure");
		}
	}

	private native boolean deleteDirNative(byte[] path);

	private native boolean deleteFileNative(byte[] path);

	/**
	 * Deletes the file or directory pointed to by the File instance.
	 * 
	 * @return true if and only if the file or directory is successfully
	 *         deleted; false otherwise
	 */
	public boolean delete() {
		// Directories and files use separate native calls, so the type is tested first.
		if (isDirectory())
			return deleteDirNative(absolute());
		else
			return deleteFileNative(absolute());

	}

	public boolean equals(Object o) {
		if (o instanceof File) {
			return this.compareTo((File) o) == 0;
		}
		return false;
	}

	private native boolean existsNative(byte[] path);

	/**
	 * @return true if and only if the File exists; false otherwise.
	 */
	public boolean exists() {
		return existsNative(absolute());
	}

	/**
	 * File is absolute if it is already absolute or use user.dir tag.
	 * 
	 * @return a new File instance constructed using this File's absolute path
	 */
	public File getAbsoluteFile() {
		return new File(this.getAbsolutePath());
	}

	public String getAbsolutePath() {
		// absolute() must run before the field is read, because it fills the field on the first
		// call.
		return new String(absolute(), 0, absolute.length);
	}

	/**
	 * @return a new File instance constructed using this File's canonical path
	 */
	public File getCanonicalFile() {
		return new File(this.getCanonicalPath());
	}

	private native byte[] getCanonicalNative(byte[] path);

	/**
	 * @return the canonical pathname string of this abstract pathname.
	 */
	public String getCanonicalPath() {
		byte[] canon = getCanonicalNative(absolute());
		return new String(canon, 0, canon.length);
	}

	/**
	 * @return the last name object of the path represented by this abstract
	 *         path.
	 */
	public String getName() {
		int index;
		// The normalized path has no trailing separator except at a root, so "a/b" gives "b" and
		// "/" gives "".
		if ((index = path.lastIndexOf(File.separatorChar)) < 0) {
			return path;
		}
		return path.substring(index + 1, path.length());
	}

	/**
	 * @return the abstract path of the parent of the file pointed by this File
	 *         instance. If is impossible to compute a parent, the function
	 *         returns null.
	 */
	public String getParent() {
		// Examples: "a" gives null, "/" gives null, "/a" gives "/", "a/b" gives "a", "C:\x" gives
		// "C:\".
		int length = path.length();
		int index;
		if ((index = path.lastIndexOf(File.separatorChar)) < 0) {
			// root (file) case
			return null;
		}
		if (index == (length - 1)) {
			// end slash case
			return null;
		}
		if (index == 0) {
			// root case
			return path.substring(0, index + 1);
		}
		if ((File.separatorChar == '\\') && (length > 2)
				&& (path.charAt(1) == ':') && (index == 2)) {
			// windows root case
			return path.substring(0, index + 1);
		}
		return path.substring(0, index);
	}

	/**
	 * @return the abstract path of the parent of the file pointed by this File
	 *         instance. Returns null if and only if there is no super root
	 *         path.
	 */
	public File getParentFile() {
		String p;
		if ((p = this.getParent()) == null) {
			return null;
		}
		return new File(p);
	}

	/**
	 * @return the path name string of this abstract path name
	 */
	public String getPath() {
		return path;
	}

	public int hashCode() {
		// Lowercasing matches the case-insensitive compareTo, so paths differing only in ASCII
		// letter case hash alike.
		if (File.separatorChar == '\\') {
			// Comparison made in order to supress the case
			return path.toLowerCase().hashCode() ^ 0x12d591;
		} else
			return path.hashCode() ^ 0x12d591;
	}

	/**
	 * @return true if and only if this abstract path name is absolute.
	 */
	public boolean isAbsolute() {
		// A drive prefix is skipped before the separator test, so "C:\x" is absolute and "C:x" is
		// not. The empty path is relative.
		int length;
		if ((length = path.length()) == 0) {
			return false;
		}
		int index = 0;
		if ((File.separatorChar == '\\') && length > 2
				&& path.charAt(1) == ':') {
			index = 2;
		}
		return (path.charAt(index) == File.separatorChar);
	}

	private native boolean testNative(byte[] path, int test);

	/**
	 * @return true if and only if the file or directory denoted by this
	 *         instance exists and is a directory; false otherwise.
	 */
	public boolean isDirectory() {
		return testNative(absolute(), IsDirectory);
	}

	/**
	 * @return true if and only if the file or directory denoted by this
	 *         instance exists and is a file; false otherwise.
	 */
	public boolean isFile() {
		return testNative(absolute(), IsFile);
	}

	/**
	 * @return true if and only if the file or directory denoted by this
	 *         instance is hidden; false otherwise.
	 */
	public boolean isHidden() {
		return testNative(absolute(), IsHidden);
	}

	private native long lastModifiedNative(byte[] path);

	/**
	 * @return a long value representing the time since the epoch the file or
	 *         directory denoted by the instance was last modified. No signicant
	 *         mean if the file does not exist.
	 */
	public long lastModified() {
		return lastModifiedNative(absolute());
	}

	private native long lengthNative(byte[] path);

	/**
	 * @return a long value representing the length of the file denoted by this
	 *         instance in byte number, or 0 if the file does not exist.
	 */
	public long length() {
		// A missing file reports 0 without calling the native length.
		if (!exists())
			return 0;
		return lengthNative(absolute());
	}

	private native byte[][] listNative(byte[] path);

	/**
	 * @return a list of filenames of the content of the directory target by
	 *         this File instance. Returns null if the target is not a
	 *         directory.
	 */
	public String[] list() {
		if (!isDirectory()) {
			return null;
		}

		// A directory whose native listing is null yields an empty array. Only a non-directory
		// yields null.
		byte[][] list = listNative(absolute());
		if (list == null) {
			return new String[0];
		}
		int ptrList;
		String[] filenames = new String[list.length];
		int i = list.length;
		while (--i >= 0) {
			// Each native entry may end in a 0 byte. The name is cut there, or takes the whole
			// array when no 0 is present.
			int listLength = list[i].length;
			ptrList = -1;
			while (++ptrList < listLength) {
				if (list[i][ptrList] == 0) {
					break;
				}
			}
			filenames[i] = new String(list[i], 0, ptrList);
		}
		return filenames;
	}

	/**
	 * @return a list of File instances of the content of the directory target
	 *         by this File instance. Returns null if the target is not a
	 *         directory.
	 */
	public File[] listFiles() {
		String[] filenames;
		if ((filenames = list()) == null) {
			return null;
		}
		int length = filenames.length;
		File[] files = new File[length];
		int i = length;
		while (--i >= 0) {
			// Children are built with this File as parent, so they are relative when this path is.
			files[i] = new File(this, filenames[i]);
		}
		return files;
	}

	public static native char[] listRootsNative();

	/**
	 * @return a list of the file system roots: "/" or a drive letter followed
	 *         by ":/".
	 */
	public static File[] listRoots() {
		// A root char other than '/' becomes a drive path. For example 'C' gives "C:/", which
		// normalizes to "C:\" on a backslash system.
		char[] roots = listRootsNative();
		File[] list = new File[roots.length];
		int i = roots.length;
		while (--i >= 0) {
			char d = roots[i];
			if (d == '/')
				list[i] = new File("/");
			else
				list[i] = new File(new StringBuffer().append(roots[i]).append(
						":/").toString());
		}
		return list;
	}

	private native boolean mkdirNative(byte[] path);

	/**
	 * @return true if and only if the directory was created; false otherwise.
	 */
	public boolean mkdir() {
		return mkdirNative(absolute());
	}

	private native boolean renameToNative(byte[] pfrom, byte[] pto);

	/**
	 * Rename and move File's content
	 * 
	 * @return true if and only if the renaming succeeded false otherwise.
	 */
	public boolean renameTo(File dest) {
		return renameToNative(absolute(), dest.absolute());
	}

	private native boolean setLastModifiedNative(byte[] path, long time);

	/**
	 * Change the last modified time of the content of the file.
	 * 
	 * @return true if and only if the setting succeeded; false otherwise.
	 */
	public boolean setLastModified(long time) {
		return setLastModifiedNative(absolute(), time);
	}

	private native boolean setReadOnlyNative(byte[] path);

	/**
	 * Change the read-only state of the file.
	 * 
	 * @return true if and only if the setting succeeded; false otherwise.
	 */
	public boolean setReadOnly() {
		return setReadOnlyNative(absolute());
	}

	public String toString() {
		return getPath();
	}

	/**
	 * Computed once and cached, so a later change of user.dir does not affect this File.
	 */
	byte[] absolute() {
		if (absolute != null) {
			return absolute;
		}
		// 1st check : if it is already absolute, then bypass
		if (isAbsolute()) {
			return (absolute = path.getBytes());
		}
		// Example: user.dir "/home/u" and path "a/b" give "/home/u/a/b". A user.dir of "C:" gives
		// "C:a b" for "a b", with no separator added.
		String userDirPath = normalize(System.getProperty("user.dir"));
		// 2nd check : if the current path name is empty
		if (path.length() == 0) {
			return (absolute = userDirPath.getBytes());
		}
		// 3rd check : if under windows, is the current absolute path P:
		// 4th check : if the current absolute path already ends with a separator
		if (((File.separatorChar == '\\') && (userDirPath.length() == 2) && (userDirPath
				.charAt(1) == ':'))
				|| ((userDirPath.length() > 0) && (userDirPath
						.charAt(userDirPath.length() - 1) == File.separatorChar))) {
			return (absolute = ((userDirPath + path).getBytes()));
		} else
			return (absolute = ((userDirPath + File.separator + path)
					.getBytes()));
	}

	/**
	 * Ensures that all separators are not duplicated and that all separator are
	 * the system ones.
	 * 
	 * @param name
	 *            path to normalize
	 * @return a new normalized path.
	 */
	private String normalize(String name) {
		// Walks backwards and fills the array from its end, collapsing every run of '/' or '\'
		// into one system separator. For example "a//b/" gives "a/b/" before trailing separators
		// are stripped.
		int length = name.length();
		int end = length;
		int normalizedNamePtr = length;
		int i = length;
		char[] normalizedName = new char[length];
		boolean isNotRootDirectory = false;
		boolean regularChar = true;
		while (--i >= 0) {
			char c = name.charAt(i);
			if ((c == '\\') || (c == '/')) {
				if (regularChar) {
					normalizedName[--normalizedNamePtr] = File.separatorChar;
				}
				regularChar = false;
			} else {
				normalizedName[--normalizedNamePtr] = c;
				regularChar = true;
				isNotRootDirectory = true;
			}
		}
		// A path that starts with two separators keeps two, so a "\\host" prefix survives the
		// collapsing.
		if (File.separatorChar == '\\' && end > 1) {
			if ((name.charAt(0) == '\\') || (name.charAt(0) == '/')) {
				if ((name.charAt(1) == '\\') || (name.charAt(1) == '/')) {
					normalizedName[--normalizedNamePtr] = File.separatorChar;
				}
			}
			if (name.charAt(1) == ':') {
				if (end > 3) {
					if (((name.charAt(2) == '\\') || (name.charAt(2) == '/'))) {
						if (((name.charAt(3) == '\\') || (name.charAt(3) == '/'))) {
							normalizedName[--normalizedNamePtr] = name
									.charAt(0);
							normalizedName[normalizedNamePtr + 1] = ':';
							normalizedName[normalizedNamePtr + 2] = File.separatorChar;
						}
					}
				}
				// A result like "C:\" is a drive root, so its trailing separator is kept.
				if (end - normalizedNamePtr == 3
						&& normalizedName[end - 1] == '\\') {
					isNotRootDirectory = false;
				}
			}
		}
		// root on posix which is a special case
		int nb = end - normalizedNamePtr;
		// Trailing separators are stripped only when some regular character exists. "/" and "" are
		// returned as they are, and the empty case never indexes the array.
		while (isNotRootDirectory
				&& (normalizedName[end - 1] == File.separatorChar)) {
			end--;
			nb--;
		}
		return new String(normalizedName, normalizedNamePtr, nb);
	}

	private static final int IsFile = 0;
	private static final int IsDirectory = 1;
	private static final int IsHidden = 2;
	private static final int IsReadable = 3;
	private static final int IsWritable = 4;

	static {
		// Static initializers run in textual order, so separator and pathSeparator are already set
		// here.
		separatorChar = File.separator.charAt(0);
		pathSeparatorChar = File.pathSeparator.charAt(0);
	}

	/**
	 * Masked to stay non-negative at start. Names then count upward from this seed.
	 */
	private static int tempFileIndex = (int) System.currentTimeMillis() & 0x7fffffff;

	public static File createTempFile(String prefix, String suffix)
			throws IOException {
		return File.createTempFile(prefix, suffix, null);
	}

	/**
	 * Synchronized so that concurrent callers never take the same counter value.
	 */
	public static synchronized File createTempFile(String prefix,
			String suffix, File directory) throws IOException {
		// Prefixes shorter than 3 chars are rejected. A null suffix becomes ".tmp" and a null
		// directory becomes java.io.tmpdir.
		if (prefix.length() < 3) {
			throw new IllegalArgumentException("Invalid prefix");
		}
		if (suffix == null)
			suffix = ".tmp";

		if (directory == null)
			directory = new File(System.getProperty("java.io.tmpdir"));

		directory.mkdirs();

		File tempfile;
		// Example: prefix "abc" and index 42 give "abc42.tmp". Taken names are skipped until
		// createNewFile succeeds. An IOException ends the loop.
		do {
			StringBuffer buffer = new StringBuffer(prefix);
			buffer.append(tempFileIndex++);
			buffer.append(suffix);
			tempfile = new File(directory, buffer.toString());
		} while (!tempfile.createNewFile());
		return tempfile;
	}

	/**
	 * @return true if and only if the directory was created; false otherwise.
	 */
	public boolean mkdirs() {
		// Missing ancestors are created first, and their failures are ignored. The result reflects
		// only this directory's mkdir.
		File parent;
		if ((parent = this.getParentFile()) != null) {
			if (!parent.exists()) {
				parent.mkdirs();
			}
		}
		return mkdir();
	}

	public String[] list(FilenameFilter filter) {
		String[] allfiles;
		allfiles=list();
		if(filter!=null && allfiles!=null){
			int i = allfiles.length;
			int nb = i;
			// Walking backwards means a removal shifts only entries already tested. Example:
			// rejecting "b" in [a,b,c] leaves [a,c] with nb 2.
			while (--i >= 0) {
				if(!filter.accept(this, allfiles[i])){
					// removes the rejected entry
					System.arraycopy(allfiles, i + 1, allfiles, i, --nb - i);
				}
			}
			String[] accepted = new String[nb];
			System.arraycopy(allfiles, 0, accepted, 0, nb);
			allfiles = accepted;
		}
		return allfiles;
	}

	public File[] listFiles(FileFilter filter) {
		File[] allfiles;
		allfiles=listFiles();
		if(filter!=null && allfiles!=null){
			int i = allfiles.length;
			int nb = i;
			// Same backward compaction as list(FilenameFilter). A null filter or a null listing is
			// returned unchanged.
			while (--i >= 0) {
				if(!filter.accept(allfiles[i])){
					// removes the rejected entry
					System.arraycopy(allfiles, i + 1, allfiles, i, --nb - i);
				}
			}
			File[] accepted = new File[nb];
			System.arraycopy(allfiles, 0, accepted, 0, nb);
			allfiles = accepted;
		}
		return allfiles;
	}

	/**
	 * Sets the owner's or everybody's readable permission for this abstract
	 * pathname. Does nothing and returns 'false'.
	 * 
	 * @param readable
	 * @return false
	 */
	public boolean setReadable(boolean readable) {
		return false;
	}

	/**
	 * Sets the owner's or everybody's writable permission for this abstract
	 * pathname. Does nothing and returns 'false'.
	 * 
	 * @param writable
	 * @return false
	 */
	public boolean setWritable(boolean writable) {
		return false;
	}

}
