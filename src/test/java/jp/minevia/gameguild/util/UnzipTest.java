/*
 * Builds small zip archives in a temporary folder and extracts them with Unzip.unzip into an out
 * directory beside them. Folder entries must create directories, and junk such as .DS_Store and
 * CVS folders must be skipped. Entries climbing out of the target must be left out. An existing
 * file of the same size must be kept while one of another size is replaced, and an unreadable
 * archive must raise a RuntimeException.
 */
package jp.minevia.gameguild.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import jp.minevia.gameguild.MainActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UnzipTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private File target;
	private File zip;

	@Before
	public void start() throws Exception {
		Robolectric.buildActivity(MainActivity.class).setup();
		target = new File(folder.getRoot(), "out");
		zip = folder.newFile("res.zip");
	}

	@Test
	public void extractsFilesWithTheirFolders() throws Exception {
		writeZip("Resources/", "", "Resources/a.txt", "alpha", "Resources/img/b.txt", "bravo");

		Unzip.unzip(target.getPath(), zip.getPath());

		assertEquals("alpha", read("Resources/a.txt"));
		assertEquals("bravo", read("Resources/img/b.txt"));
	}

	@Test
	public void skipsJunkAndEntriesOutsideTheTargetAndKeepsSameSizeFiles() throws Exception {
		new File(target, "img").mkdirs();
		// old! and new! are both four bytes, so only size can decide, and the file is expected to
		// stay unchanged.
		Files.write(new File(target, "img/same.txt").toPath(), "old!".getBytes(StandardCharsets.UTF_8));
		// ../out2/evil.txt resolves to out2 beside the target, so the check that out2 does not
		// exist shows this entry was refused.
		writeZip(".DS_Store", "x", "img/CVS/Entries", "x", "../out2/evil.txt", "x",
				"img/same.txt", "new!", "img/grown.txt", "grown");
		// Three bytes on disk against the entry's five, so this file is expected to be rewritten
		// with grown.
		Files.write(new File(target, "img/grown.txt").toPath(), "old".getBytes(StandardCharsets.UTF_8));

		Unzip.unzip(target.getPath(), zip.getPath());

		assertFalse(new File(target, ".DS_Store").exists());
		assertFalse(new File(target, "img/CVS").exists());
		assertFalse(new File(folder.getRoot(), "out2").exists());
		assertEquals("old!", read("img/same.txt"));
		assertEquals("grown", read("img/grown.txt"));
	}

	@Test
	public void throwsWhenTheArchiveCannotBeRead() throws Exception {
		// Deleting the freshly made file leaves a path that cannot be opened.
		zip.delete();

		assertThrows(RuntimeException.class, () -> Unzip.unzip(target.getPath(), zip.getPath()));
	}

	/** Stored entries, so each local header carries its size as zip tools write it. */
	private void writeZip(String... namesAndContents) throws Exception {
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			// Arguments come as name and content pairs, so an odd count would index past the end
			// of the array.
			for (int i = 0; i < namesAndContents.length; i += 2) {
				byte[] data = namesAndContents[i + 1].getBytes(StandardCharsets.UTF_8);
				ZipEntry entry = new ZipEntry(namesAndContents[i]);
				CRC32 crc = new CRC32();
				crc.update(data);
				entry.setMethod(ZipEntry.STORED);
				entry.setSize(data.length);
				entry.setCrc(crc.getValue());
				out.putNextEntry(entry);
				out.write(data);
				out.closeEntry();
			}
		}
	}

	private String read(String name) throws Exception {
		return new String(Files.readAllBytes(new File(target, name).toPath()), StandardCharsets.UTF_8);
	}
}
