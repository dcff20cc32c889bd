/*
 * Loads one numbered asset whole: it opens the asset named by the decimal id, copies it through a
 * 4 KB buffer into memory and decodes the bytes as UTF-8.
 */
package org.fensalin.IgrosKodesh;

import android.content.res.AssetManager;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

// Reads the book's assets: UTF-8 text files named by number (0xffff, that is 65535: the table of contents).
public class AssetReader {
	// null when the book has no asset of that number
	public String read(AssetManager assets, int id) {
		try (InputStream in = assets.open(String.valueOf(id))) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0; ) {out.write(buffer, 0, n);}
			return out.toString("UTF-8");
		} catch (IOException e) {
			// Any failure to open or read gives null, and BookModel's loading loop takes the first
			// null as the end of the book.
			return null;
		}
	}
}
