package BrateVia;

/** A file entry that is a folder. */
public class Directory extends FileEntry
{
}
