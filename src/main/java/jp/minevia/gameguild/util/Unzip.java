/*
 * Extracts a zip file into a target directory one entry at a time, creating parent folders as
 * needed. Directory entries, .DS_Store files, names containing CVS after their first character,
 * and entries that resolve outside the target are skipped. A file is rewritten only when its
 * current length differs from the entry's size, so unchanged files stay as they are on repeat
 * runs.
 */
package jp.minevia.gameguild.util;

import android.os.Bundle;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.cocos2dx.lib.Cocos2dxActivity;

public class Unzip extends Cocos2dxActivity{
	private static Cocos2dxActivity me = null;
	
	/**
	 * onCreate
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try{
			super.onCreate(savedInstanceState);
			me = this;
		}catch(Exception ex){
			ex.printStackTrace();
		}
		 
	}	
	
	
	/**
	 * zipファイルの解凍
	 * @param target_dir 解凍先のディレクトリ
	 * @param zip_filename 解凍対象のzipファイル
	 * @throws RuntimeException 解凍に失敗したとき(JNI の呼び出し元には例外が残る)
	 */
	public static void unzip(String target_dir, String zip_filename) 
	{	
		final int BUFFER = 1024;

		// ファイルオブジェクト
		File zipFile = new File(zip_filename);
		File dir = new File(target_dir);

		System.out.println("zip extract start, target dir =" + dir.getPath());

		try (ZipInputStream in = new ZipInputStream(new FileInputStream(zipFile))) {
			// パストラバーサル(Zip Path Traversal)の対策用に解凍先の正規パスを保持
			String canonicalPath = dir.getCanonicalPath() + File.separator;

			ZipEntry zipEntry;

			while ((zipEntry = in.getNextEntry()) != null) 
			{
				String filename = zipEntry.getName();
				System.out.println("filename=" + filename);

				// Joining with "/" makes the last slash the split point below: entry "img/a.png"
				// under "/data/res" gives dirname "/data/res/img" and onefile "a.png".
				filename = dir.getPath() + "/" + filename;

				// if ディレクトリ
				int ipos = filename.lastIndexOf("/");
				// A name ending in "/" is a directory entry. Folders are created later from file
				// paths instead.
				if (ipos == filename.length()-1)
				{
					continue;
				}

				String dirname = filename.substring(0, ipos);
				String onefile = filename.substring(ipos+1);
				System.out.println("dirname=" + dirname + ", onefile=" + onefile);

				// if CVS or .DS_Store 無視
				if (onefile.equals(".DS_Store") || zipEntry.getName().indexOf("CVS") > 0)
				{
					continue;
				}

				// 解凍先ディレクトリの外を指すエントリは無視
				if (!new File(filename).getCanonicalPath().startsWith(canonicalPath))
				{
					continue;
				}

				// 指定したディレクトリ以降のディレクトリ階層の作成(存在しない場合は作成)
				File dirfile = new File(dirname);
				dirfile.mkdirs();

				// リストアするファイルの存在チェック(既に存在する場合はサイズチェック用の情報を保持)
				File existingFile = new File(filename);
				long existingSize = 0;
				if (existingFile.exists())
					existingSize = existingFile.length();

				// if ファイルサイズが違うときだけ上書き
				if (existingSize != zipEntry.getSize())
				{
					System.out.println("size " + existingSize + ":" + zipEntry.getSize());
					try (BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(filename))) {
						int len;
						byte[] buffer = new byte[BUFFER];

						// ZipInputStream.read returns -1 at the end of the current entry, so this
						// loop copies just this one file.
						while ( (len = in.read(buffer)) != -1 ) 
						{
							out.write(buffer, 0, len);
						}
					}

					in.closeEntry();
				}

			}

		} catch(Exception e) {
			// One failure stops all later entries. Files already written stay, and the
			// caller gets the failure.
			e.printStackTrace();
			throw new RuntimeException("zip extract failed: " + zip_filename, e);
		}
		
		System.out.println("zip extract has finished");
	}
}
