package pymo.io;

import java.io.IOException;

import pymo.security.Constants;

public class MOFileHeader {

	//... header variables ...
	private short fileType = 0;
	private long dataBaseID = 0;
	private String title = null;
	private short access = 0;
	private boolean dirty = true;

	public MOFileHeader()
	{
	}

	public MOFileHeader(short fileType, long fileID, String title)
	{
		this.fileType = fileType;
		this.dataBaseID = fileID;
		this.title = title;
	}

	public MOFileHeader(MOFileReader dbf) throws IOException
	{
		readHeader(dbf);
	}

	public MOFileHeader(MOFileHeader hdr)
	{
		this.fileType = hdr.fileType;
		this.dataBaseID = hdr.dataBaseID;
		this.title = hdr.title;
	}

	private void readHeader(MOFileReader dbf) throws IOException
	{
		int majVersion;

		// Reading from offset zero keeps the check valid whatever position the reader was left at.
		if (dbf.readFirstClusterHeader().compareTo(Constants.MOJ_FILE_SIGNATURE) != 0)
		{
			throw new IOException("Unsupported (or corrupted) file format.");
		}

		dataBaseID = dbf.readLong();

		majVersion = dbf.readByte();
		// minor version is read but not checked
		dbf.readByte();

		// Newer minor versions are accepted; only a higher major version is refused.
		if (majVersion > Constants.MAJOR_FILE_VERSION)
		{
			throw new IOException("This file was created on a more recent version of this program. Update and try again");
		}

		fileType = dbf.readShort();

		title = dbf.readFixedString(16);

		access = dbf.readShort();
		// The stored access value is replaced by zero after loading, and dirty is set again, so
		// the next save rewrites it as editable.
		dirty = false;
		this.setAccess((short)0);
	}

	public void write(MOFileWriter dbf) throws IOException
	{
		dbf.seek(0);
		dbf.writeClusterHeader(Constants.MOJ_FILE_SIGNATURE, clusterHeaderSize());
		dbf.writeLong(dataBaseID);
		dbf.writeByte(Constants.MAJOR_FILE_VERSION);
		dbf.writeByte(Constants.MINOR_FILE_VERSION);
		dbf.writeShort(fileType);
		dbf.writeFixedString(title, 16);
		dbf.writeShort(access);
		dirty = false;
	}

	/**
	 * Writes the header plus an empty end marker for a new file, and restores the previous dirty
	 * state.
	 */
	public void create(MOFileWriter dbf) throws IOException
	{
		boolean hold = dirty;

		write(dbf);
		// the body written is shorter than the size field says: pad it, so the end marker stands where the reader looks
		while (dbf.getCurrentPosition() < 8 + clusterHeaderSize())
			dbf.writeByte(0);
		dbf.writeClusterMarker(Constants.LAST_CLUSTER_MARKER);
		dirty = hold;
	}

	public void save(MOFileWriter dbf) throws IOException
	{
		if (dirty)
		{
			write(dbf);
		}
	}

	/**
	 * The size field of the header cluster: 36, so its body runs to offset 44, past the 30 bytes
	 * of id, version bytes, type, title and access that write() puts there.
	 */
	private int clusterHeaderSize() {
		return (4 + 4) + 8 + 2 + 16 + 2;
	}

	public String getTitle() { return title; }
	public void setTitle(String t)
	{
		title = t;
		dirty = true;
	}
	public void setFileID(long fid)
	{
		dataBaseID = fid;
		dirty = true;
	}
	public long getDataBaseID() { return dataBaseID; }
	public short getFileType() { return fileType; }

	public void setAccess(short access)
	{
		this.access = access;
		dirty = true;
	}

	/**
	 * Any value other than 0 or 1 is shown as guest.
	 */
	public String getAccessStr()
	{
		if (access == 0)
		{
			return "Editable";
		}
		else if (access == 1)
		{
			return "READ ONLY";
		}
		else
		{
			return "GUEST (READ ONLY)";
		}
	}

	public boolean needsSaving()
	{
		return dirty;
	}
}
