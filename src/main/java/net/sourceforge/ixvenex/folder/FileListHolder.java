/*
 * Mutable pairing of a File with a string list; items starts empty.
 */
package net.sourceforge.ixvenex.folder;

import java.io.File;
import java.util.ArrayList;

public final class FileListHolder
{
  public File file;
  public ArrayList<String> items = new ArrayList<String>();
}
