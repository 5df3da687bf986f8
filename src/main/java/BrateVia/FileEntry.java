package BrateVia;

/** Holds the basic file entry structure. */
public class FileEntry {
	private String name;
	private String owner;
	private String group;
	private String path;
	private String target;
	private int mode;
	private Directory parent;

	public FileEntry() {
		this.name = "";
		this.owner = "";
		this.group = "";
		this.path = "";
		this.mode = 0xFFFF;
		this.target = "";
		this.parent = null;
	}

	/**
	 * Constructs a file entry
	 * @param fileName File name
	 * @param fileOwner Owner of the file
	 * @param fileGroup Group the file belongs to
	 * @param filePath Path to file, excluding the file name as well
	 * @param fileMode Mode flags of the file
	 */
	public FileEntry(String fileName, String fileOwner, String fileGroup, String filePath, int fileMode) {
		this.name = fileName;
		this.owner = fileOwner;
		this.group = fileGroup;
		this.path = filePath;
		this.mode = fileMode;
		this.target = "";
	}

	/** @return File name */
	public String getName() {
		return this.name;
	}

	/** @return Username of the file's owner */
	public String getOwner() {
		return this.owner;
	}

	/** @return Name of group this file belongs to */
	public String getGroup() {
		return this.group;
	}

	/** @return Path to file, excluding the file name as well; "/" when empty */
	public String getPath() {
		if (MathUtils.isEmpty(this.path)) {
			return "/";
		}

		return this.path;
	}

	/** @return Reference to the link target */
	public String getTarget() {
		return this.target;
	}

	/** @return Display name of the record, it is the file's name */
	public String getDisplayName() {
		return this.name;
	}

	public void setGroup(String sGroup) {
		this.group = sGroup;
	}

	public void setPath(String sPath) {
		this.path = sPath;
	}

	/**
	 * Sets the link target
	 * @param sTarget Reference to the linked file
	 */
	public void setTarget(String sTarget) {
		this.target = sTarget;
	}

	/**
	 * Creates a new file entry with the same properties as the current instance
	 * @return New file entry
	 */
	public FileEntry copy() {
		FileEntry oFEntry = new FileEntry(this.name, this.owner, this.group, this.path, this.mode);

		oFEntry.target = this.target;
		oFEntry.parent = this.parent;
		return oFEntry;
	}

	/**
	 * Checks mode flag 0x1
	 * @return True if the flag is set, false otherwise
	 */
	public boolean isOtherExec() {
		return (this.mode & 1) == 1 ? true : false;
	}

	/**
	 * Checks mode flag 0x2
	 * @return True if the flag is set, false otherwise
	 */
	public boolean isOtherWrite() {
		return (this.mode & 2) == 2 ? true : false;
	}

	/**
	 * Checks mode flag 0x100
	 * @return True if the flag is set, false otherwise
	 */
	public boolean isOwnerRead() {
		return (this.mode & 0x100) == 256 ? true : false;
	}

	/**
	 * Checks mode flag 0x200
	 * @return True if the flag is set, false otherwise
	 */
	public boolean isOwnerWrite() {
		return (this.mode & 0x200) == 512 ? true : false;
	}

	/**
	 * Checks mode flag 0x400
	 * @return True if the flag is set, false otherwise
	 */
	public boolean isOwnerExec() {
		return (this.mode & 0x400) == 1024 ? true : false;
	}

	/**
	 * Generates file permissions
	 * @return File permission string
	 */
	public String getFilePermissions() {
		String str = "-";
		str += isOwnerRead() || isOwnerExec() || isOwnerWrite() ? "rw-" : "r--";
		str += "r--";
		str += "r--";
		return str;
	}

	/**
	 * Generates directory permissions
	 * @return Directory permission string
	 */
	public String getDirPermissions() {
		String str = "d";
		str += isOtherExec() || isOtherWrite() ? "rwx" : "r-x";
		str += "r-x";
		str += "r-x";
		return str;
	}

	/**
	 * Sets the parent entry.
	 *
	 * @param parent parent entry of this entry
	 */
	public void setParent(Directory parent) {
		this.parent = parent;
	}

	/**
	 * Clones the entry
	 * @return Copy of the current file entry
	 * @throws CloneNotSupportedException
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		return copy();
	}
}
