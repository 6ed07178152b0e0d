// Stands in for the native library's file work on both ends (this machine and a PC's folder): copying with times
// kept, deleting, making folders, thumbnails, file-type filters, and the text escapes of the XML files it writes
// (XmlListParser.unescapeXml undoes "\\" and "\]"; sizes and Windows file times are hexadecimal).
package com.lantenia.stubs;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import com.lantenia.ultrasync.UltrasyncLibStatus;

final class Disk
{
	static final int OK = UltrasyncLibStatus.Success.value(), NOT_FOUND = UltrasyncLibStatus.FileNotFound.value(),
			PATH_NOT_FOUND = UltrasyncLibStatus.PathNotFound.value(), DENIED = UltrasyncLibStatus.AccessDenied.value(),
			EXISTS = UltrasyncLibStatus.FileExists.value(), ALREADY = UltrasyncLibStatus.AlreadyExists.value(),
			CANCELLED = UltrasyncLibStatus.Cancelled.value(), COMM = UltrasyncLibStatus.CommunicationError.value(),
			NONE = UltrasyncLibStatus.None.value();
	static final int DIRECTORIES_ONLY = 1, SUMMARIES_ONLY = 2, RUNNING_TOTALS = 4, SAVE_ON_CANCEL = 16,
			EXCLUDE_READ_ONLY = 32, EXCLUDE_HIDDEN = 64;
	/** The state of a folder: folders compare by presence only. */
	static final long[] DIR = {0, -1};

	static long[] sig(File f) { return !f.exists() ? null : f.isDirectory() ? DIR : new long[] {f.lastModified(), f.length()}; }

	/** Sorted entries of dir, leaving out hide and what the ListFlags exclude. */
	static List<File> children(File dir, int flags, File hide)
	{
		File[] all = dir.listFiles();
		List<File> result = new ArrayList<>();
		if (all != null) {
			Arrays.sort(all);
			for (File f : all)
				if (!f.equals(hide) && ((flags & EXCLUDE_HIDDEN) == 0 || !(f.isHidden() || f.getName().startsWith(".")))
						&& ((flags & EXCLUDE_READ_ONLY) == 0 || f.canWrite()))
					result.add(f);
		}
		return result;
	}

	/** Copies a file or a folder tree, keeping modification times. */
	static int copy(File src, File dst, boolean overwrite)
	{
		if (src == null || !src.exists())
			return NOT_FOUND;
		if (dst == null || dst.getParentFile() == null || !dst.getParentFile().isDirectory())
			return PATH_NOT_FOUND;
		try {
			if (src.isDirectory()) {
				if (dst.exists() && !(overwrite && dst.isDirectory()))
					return dst.isDirectory() ? ALREADY : EXISTS;
				dst.mkdir();
				for (File c : children(src, 0, null)) {
					int s = copy(c, new File(dst, c.getName()), overwrite);
					if (s != OK)
						return s;
				}
				return OK;
			}
			if (dst.exists() && !overwrite)
				return EXISTS;
			Files.copy(src.toPath(), dst.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES);
			return OK;
		} catch (IOException e) {
			return DENIED;
		}
	}

	static int mkdir(File dir, boolean overwrite)
	{
		if (dir == null || dir.getParentFile() == null || !dir.getParentFile().isDirectory())
			return PATH_NOT_FOUND;
		if (dir.exists())
			return overwrite && dir.isDirectory() ? OK : ALREADY;
		return dir.mkdir() ? OK : DENIED;
	}

	/**
	 * Deletes a file, or a folder with its content when recursive; a missing one is already deleted, and without
	 * recursive a folder that still holds something stays.
	 */
	static int delete(File f, boolean recursive)
	{
		if (f == null)
			return PATH_NOT_FOUND;
		if (recursive && f.isDirectory())
			for (File c : children(f, 0, null))
				delete(c, true);
		return !f.exists() || f.delete() || !recursive && !children(f, 0, null).isEmpty() ? OK : DENIED;
	}

	/** Writes a PNG thumbnail (at most 128 pixels) of an image, or of the first image inside a folder. */
	static int thumbnail(File src, File dst, boolean overwrite)
	{
		if (dst == null || (dst.exists() && !overwrite))
			return dst == null ? PATH_NOT_FOUND : EXISTS;
		try {
			BufferedImage in = null;
			for (File f : src.isDirectory() ? images(src) : List.of(src))
				if ((in = ImageIO.read(f)) != null)
					break;
			if (in == null)
				return NOT_FOUND;
			double k = Math.min(1.0, 128.0 / Math.max(in.getWidth(), in.getHeight()));
			int w = Math.max(1, (int) (in.getWidth() * k)), h = Math.max(1, (int) (in.getHeight() * k));
			BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = out.createGraphics();
			g.drawImage(in, 0, 0, w, h, null);
			g.dispose();
			return ImageIO.write(out, "png", dst) ? OK : DENIED;
		} catch (IOException e) {
			return DENIED;
		}
	}

	private static List<File> images(File dir)
	{
		List<File> result = new ArrayList<>();
		for (File f : children(dir, EXCLUDE_HIDDEN, null))
			if (f.isDirectory())
				result.addAll(images(f));
			else if (f.getName().toLowerCase().matches(".*\\.(jpe?g|png|gif|bmp)"))
				result.add(f);
		return result;
	}

	/** A job's file types: "*.jpg;*.png" style patterns ("*.*" or none = every file), or every other file when excluded. */
	static boolean matches(String name, String types, boolean exclude)
	{
		if (types == null || types.trim().isEmpty())
			return true;
		boolean hit = false;
		for (String g : types.toLowerCase().split("[;,|\\s]+"))
			hit |= !g.isEmpty() && (g.equals("*.*") || name.toLowerCase().matches(g.replace(".", "\\.").replace("?", ".").replace("*", ".*")));
		return hit != exclude;
	}

	static String join(String base, String rel)
	{
		String b = base.replaceAll("/+$", "");
		return rel.isEmpty() ? (b.isEmpty() ? "/" : b) : b + "/" + rel;
	}

	static String esc(String s)
	{
		return s.replace("\\", "\\\\").replace("]", "\\]").replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	static String hex(long v) { return Long.toHexString(v).toUpperCase(); }

	/** Milliseconds since 1970 as a Windows file time (100 ns steps since 1601). */
	static String fileTime(long millis) { return hex((millis + 11644473600000L) * 10000L); }

	static boolean write(File f, String xml)
	{
		try {
			Files.write(f.toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + xml).getBytes(StandardCharsets.UTF_8));
			return true;
		} catch (IOException e) {
			return false;
		}
	}
}
