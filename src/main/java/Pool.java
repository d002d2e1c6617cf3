/*
 * Caches animations (Av), images, raw file bytes and decoded text files in static parallel arrays,
 * one array for the items, one for their paths and one for their group bytes. A lookup first
 * searches by path. On a miss it loads the item, and when group is 0 or more it appends the item
 * by copying each array into a new one that is one element longer. A negative group returns the
 * loaded item without caching it. clear(group) nulls the entries of one group and compacts the
 * arrays, and the clearNull helpers rebuild them without their null slots. pixelAmount keeps the
 * total width times height of the cached images.
 */
import java.io.UnsupportedEncodingException;

import javax.microedition.lcdui.Image;

public class Pool {
	private static String[] avlibPath;
	private static boolean[] hMirrors;
	private static byte[] avLibGroup;
	private static Av[] avlibs;
	private static String[] imgPath;
	private static Image[] images;
	private static String[] fileBytesPath;
	private static byte[] fileBytesGroup;
	private static byte[][] fileBytes;
	private static byte[] imgGroup;
	/**
	 * It grows in getImageFromPool and shrinks whenever a cached image is removed; clearAll resets
	 * it to 0.
	 */
	private static int pixelAmount;
	/**
	 * These values match the group argument: -1 loads without caching, while 0 and 1 are group
	 * numbers that clear can drop separately.
	 */
	public static final byte NOSAVE = -1;
	public static final byte LONGSAVE = 0;
	public static final byte SHORTSAVE = 1;
	private static String[] txtfiles;
	private static String[] txtfilePath;
	private static byte[] txtfileGroup;

	/**
	 * Each of the four caches is handled in turn. Matching entries are nulled, the non-null
	 * survivors are counted in len, and the arrays are rebuilt to exactly len entries, or set to
	 * null when len is 0.
	 */
	public static void clear(int group) {
		String[] pathtmp = null;
		byte[] grouptmp = null;
		boolean[] booltmp = null;
		byte[][] bytetmp = null;
		int len = 0;
		int i = 0;
		for (i = 0; (avlibs != null) && (i < avlibs.length); i++) {
			if (avLibGroup[i] == group) {
				avlibs[i] = null;
				avlibPath[i] = null;
				hMirrors[i] = false;
			}
			// Slots already nulled by delAv are left out of the count as well, so this compaction
			// also removes them.
			if (avlibs[i] != null) {
				len++;
			}
		}
		if ((avlibs != null) && (len < avlibs.length)) {
			if (len == 0) {
				avlibs = null;
				avlibPath = null;
				hMirrors = null;
				avLibGroup = null;
			} else {
				Av[] avtmp = new Av[len];
				pathtmp = new String[len];
				grouptmp = new byte[len];
				booltmp = new boolean[len];
				int index = 0;
				for (int k = 0; (avlibs != null) && (k < avlibs.length); k++) {
					if (avlibs[k] != null) {
						avtmp[index] = avlibs[k];
						pathtmp[index] = avlibPath[k];
						grouptmp[index] = avLibGroup[k];
						booltmp[index] = hMirrors[k];
						index++;
					}
				}
				avlibs = avtmp;
				avlibPath = pathtmp;
				avLibGroup = grouptmp;
				hMirrors = booltmp;
			}
		}

		len = 0;
		for (i = 0; (images != null) && (i < images.length); i++) {
			if (imgGroup[i] == group) {
				if (images[i] != null) {
					// The pixel total is only reduced for slots that still hold an image, so it is
					// never subtracted twice.
					pixelAmount -= (images[i].getWidth() * images[i]
							.getHeight());
					images[i] = null;
				}
				imgPath[i] = null;
			}
			if (images[i] != null) {
				len++;
			}
		}
		clearNullImg(len);

		len = 0;
		for (i = 0; (fileBytes != null) && (i < fileBytes.length); i++) {
			if (fileBytesGroup[i] == group) {
				fileBytes[i] = null;
				fileBytesPath[i] = null;
			}
			if (fileBytes[i] != null) {
				len++;
			}
		}
		if ((fileBytes != null) && (len < fileBytes.length)) {
			if (len == 0) {
				fileBytes = null;
				fileBytesPath = null;
				fileBytesGroup = null;
			} else {
				bytetmp = new byte[len][];
				pathtmp = new String[len];
				grouptmp = new byte[len];
				int index = 0;
				for (int k = 0; (fileBytes != null) && (k < fileBytes.length); k++) {
					if (fileBytes[k] != null) {
						bytetmp[index] = fileBytes[k];
						pathtmp[index] = fileBytesPath[k];
						grouptmp[index] = fileBytesGroup[k];
						index++;
					}
				}
				fileBytes = bytetmp;
				fileBytesPath = pathtmp;
				fileBytesGroup = grouptmp;
			}
		}

		len = 0;
		for (i = 0; (txtfiles != null) && (i < txtfiles.length); i++) {
			if (txtfileGroup[i] == group) {
				txtfiles[i] = null;
				txtfilePath[i] = null;
			}
			if (txtfiles[i] != null) {
				len++;
			}
		}
		clearNullTxt(len);
	}

	/**
	 * The image hashtable in Tools is cleared too, so images held there are dropped along with the
	 * pool.
	 */
	public static void clearAll() {
		avlibs = null;
		hMirrors = null;
		avLibGroup = null;
		avlibPath = null;
		images = null;
		imgPath = null;
		imgGroup = null;
		pixelAmount = 0;
		fileBytes = null;
		fileBytesPath = null;
		fileBytesGroup = null;
		txtfiles = null;
		txtfilePath = null;
		txtfileGroup = null;
		Tools.imgHashtable.clear();
	}

	/**
	 * Matching is by reference, not by path. Compaction runs only when something was removed.
	 */
	public static void delImg(Image img) {
		if (img != null) {
			boolean isDel = false;
			int len = 0;
			for (int i = 0; (images != null) && (i < images.length); i++) {
				if ((images[i] != null) && (images[i] == img)) {
					images[i] = null;
					imgPath[i] = null;
					pixelAmount -= (img.getWidth() * img.getHeight());
					isDel = true;
				}
				if (images[i] != null)
					len++;
			}
			if (isDel) {
				clearNullImg(len);
			}
		}
	}

	/**
	 * This removes every slot whose path equals the given path, then compacts the arrays.
	 * Exceptions are printed and swallowed.
	 */
	public static void delImg(String path) {
		if (path != null) {
			boolean isDel = false;
			int len = 0;
			int i = 0;
			try {
				for (i = 0; (imgPath != null) && (i < imgPath.length); i++) {
					if ((imgPath[i] != null) && (imgPath[i].equals(path))) {
						if (images[i] != null) {
							pixelAmount -= (images[i].getWidth() * images[i]
									.getHeight());
						}
						images[i] = null;
						imgPath[i] = null;
						isDel = true;
					}
					if (images[i] != null) {
						len++;
					}
				}
				if (isDel)
					clearNullImg(len);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	public static void delTxt(String path) {
		if (path != null) {
			boolean isDel = false;
			int len = 0;
			int i = 0;
			try {
				for (i = 0; (txtfilePath != null) && (i < txtfilePath.length); i++) {
					if ((txtfilePath[i] != null)
							&& (txtfilePath[i].equals(path))) {
						txtfiles[i] = null;
						txtfilePath[i] = null;
						isDel = true;
					}
					if (txtfiles[i] != null) {
						len++;
					}
				}
				if (isDel)
					clearNullTxt(len);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * The matching slots are nulled but not compacted, and their group and mirror entries stay as
	 * they are. When Config.cutSpLibImg is set, the mirror flag must match as well.
	 */
	public void delAv(Av spLib, boolean hMirror) {
		for (int i = 0; (avlibs != null) && (i < avlibs.length); i++) {
			if (!Config.cutSpLibImg) {
				if (avlibs[i] == spLib) {
					avlibs[i] = null;
					avlibPath[i] = null;
				}
			} else if ((avlibs[i] == spLib) && (hMirrors[i] == hMirror)) {
				avlibs[i] = null;
				avlibPath[i] = null;
			}
		}
	}

	public void delAv(Av spLib) {
		delAv(spLib, false);
	}

	public void delAv(String path, boolean hMirror) {
		for (int i = 0; (avlibs != null) && (i < avlibs.length); i++) {
			if (!Config.cutSpLibImg) {
				if ((avlibPath[i] != null) && avlibPath[i].equals(path)) {
					avlibs[i] = null;
					avlibPath[i] = null;
				}
			} else if ((avlibPath[i] != null) && (avlibPath[i].equals(path))
					&& (hMirrors[i] == hMirror)) {
				avlibs[i] = null;
				avlibPath[i] = null;
			}
		}
	}

	public void delAv(String path) {
		delAv(path, false);
	}

	public static Av getAvFromPool(String filepath) {
		return getAvFromPool(filepath, null, false, 0);
	}

	public static Av getAvFromPool(String filepath, boolean hMirror) {
		return getAvFromPool(filepath, null, hMirror, 0);
	}

	public static Av getAvFromPool(String filepath, int group) {
		return getAvFromPool(filepath, null, false, group);
	}

	public static Av getAvFromPool(String filepath, String imgPath) {
		return getAvFromPool(filepath, imgPath, false, 0);
	}

	public static Av getAvFromPool(String filepath, boolean hMirror, int group) {
		return getAvFromPool(filepath, null, hMirror, group);
	}

	public static Av getAvFromPool(String filepath, String imgPath,
			boolean hMirror) {
		return getAvFromPool(filepath, imgPath, hMirror, 0);
	}

	/**
	 * This is the overload the others call, with null image path, no mirror and group 0 as
	 * defaults. When Config.useImgColorTable is set and the model is "N7610", the cache is neither
	 * searched nor filled, so each call loads a new Av.
	 */
	public static Av getAvFromPool(String filepath, String imgPath,
			boolean hMirror, int group) {
		Av returnSpLib = null;
		boolean found = false;
		if ((!Config.useImgColorTable) || (!Config.model.equals("N7610"))) {
			for (int i = 0; (avlibs != null) && (i < avlibs.length); i++) {
				if ((avlibs[i] != null) && (avlibs[i].filepath.equals(filepath))
						&& (((Config.cutSpLibImg) && (hMirror == hMirrors[i]))
								|| (!Config.cutSpLibImg))) {
					returnSpLib = avlibs[i];
					if (returnSpLib.cutImgState != Config.cutSpLibImg)// 该动画的裁剪图片状态与配置值相反，需要重新创建图片；
						returnSpLib.loadImages(hMirror, group);// 重新读入
					found = true;
					break;
				}
			}
		}
		if (!found) {
			returnSpLib = new Av();
			boolean success;
			if (imgPath != null) {
				success = returnSpLib.readFile(filepath, imgPath);
			} else
				success = returnSpLib.readFile(filepath);
			if (success) {
				returnSpLib.loadImages(hMirror, group);
				// The Av is returned even when readFile fails; in that case it is simply not
				// cached.
				if ((group >= 0)
						&& ((!Config.useImgColorTable) || (!Config.model
								.equals("N7610")))) {
					if (avlibs == null) {
						avlibs = new Av[1];
					} else {
						Av[] tmp = new Av[avlibs.length + 1];
						System.arraycopy(avlibs, 0, tmp, 0, avlibs.length);
						avlibs = tmp;
					}
					avlibs[avlibs.length - 1] = returnSpLib;
					if (avlibPath == null) {
						avlibPath = new String[1];
					} else {
						String[] tmp = new String[avlibPath.length + 1];
						System.arraycopy(avlibPath, 0, tmp, 0,
								avlibPath.length);
						avlibPath = tmp;
					}
					avlibPath[avlibPath.length - 1] = filepath;
					if (hMirrors == null) {
						hMirrors = new boolean[1];
					} else {
						boolean[] tmp = new boolean[hMirrors.length + 1];
						System.arraycopy(hMirrors, 0, tmp, 0, hMirrors.length);
						hMirrors = tmp;
					}
					hMirrors[hMirrors.length - 1] = hMirror;
					if (avLibGroup == null) {
						avLibGroup = new byte[1];
					} else {
						byte[] tmp = new byte[avLibGroup.length + 1];
						System.arraycopy(avLibGroup, 0, tmp, 0,
								avLibGroup.length);
						avLibGroup = tmp;
					}
					avLibGroup[avLibGroup.length - 1] = (byte) group;
				}
			}
		}
		return returnSpLib;
	}

	public static Image getImageFromPool(String filepath) {
		return getImageFromPool(filepath, 0);
	}

	/**
	 * On a hit the cached image is returned and group is ignored. A load failure gives null and
	 * caches nothing.
	 */
	public static Image getImageFromPool(String filepath, int group) {
		Image returnImg = null;
		boolean found = false;

		for (int i = 0; (imgPath != null) && (i < imgPath.length); i++)
			if ((imgPath[i] != null) && (imgPath[i].equals(filepath))) {
				returnImg = images[i];
				found = true;
				break;
			}
		if (!found) {
			returnImg = Tools.getImageByPath(filepath);
			if (returnImg == null) {
				returnImg = null;
			} else if (group >= 0) {
				if (images == null) {
					images = new Image[1];
				} else {
					Image[] tmp = new Image[images.length + 1];
					System.arraycopy(images, 0, tmp, 0, images.length);
					images = tmp;
				}
				images[images.length - 1] = returnImg;
				if (imgPath == null) {
					imgPath = new String[1];
				} else {
					String[] tmp = new String[imgPath.length + 1];
					System.arraycopy(imgPath, 0, tmp, 0, imgPath.length);
					imgPath = tmp;
				}
				imgPath[imgPath.length - 1] = filepath;
				if (imgGroup == null) {
					imgGroup = new byte[1];
				} else {
					byte[] tmp = new byte[imgGroup.length + 1];
					System.arraycopy(imgGroup, 0, tmp, 0, imgGroup.length);
					imgGroup = tmp;
				}
				imgGroup[imgGroup.length - 1] = (byte) group;
				pixelAmount += (returnImg.getWidth() * returnImg.getHeight());
			}
		}
		return returnImg;
	}

	public static Image getImageByBytesFromPool(String filepath) {
		return getImageByBytesFromPool(filepath, 0);
	}

	public static Image getImageByBytesFromPool(String filepath, int group) {
		byte[] getBytes = getFileBytesFromPool(filepath, group);
		return MyTools.getImageByBytes(getBytes, filepath);
	}

	/**
	 * A hit returns a fresh copy, so a caller that edits the array leaves the cache unchanged.
	 */
	public static byte[] getFileBytesFromPool(String filepath, int group) {
		byte[] returnBytes = null;
		boolean found = false;
		for (int i = 0; (fileBytesPath != null)
				&& (i < fileBytesPath.length); i++)
			if ((fileBytesPath[i] != null)
					&& (fileBytesPath[i].equals(filepath))) {
				byte[] tmp = new byte[fileBytes[i].length];
				System.arraycopy(fileBytes[i], 0, tmp, 0, fileBytes[i].length);
				returnBytes = tmp;
				found = true;
				break;
			}
		if (!found) {
			byte[] getBytes;
			// Paths ending in ".gf", in any letter case, are read through the image-bytes loader;
			// every other path uses the plain loader.
			if (filepath.toLowerCase().endsWith(".gf")) {
				getBytes = Tools.getImgBytesFromFile(filepath);
			} else
				getBytes = Tools.getBytesFromFileEx(filepath);
			if (getBytes == null) {
				return null;
			}
			returnBytes = getBytes;
			if (group >= 0) {
				if (fileBytes == null) {
					fileBytes = new byte[1][];
				} else {
					byte[][] tmp = new byte[fileBytes.length + 1][];
					System.arraycopy(fileBytes, 0, tmp, 0, fileBytes.length);
					fileBytes = tmp;
				}
				fileBytes[fileBytes.length - 1] = getBytes;
				if (fileBytesPath == null) {
					fileBytesPath = new String[1];
				} else {
					String[] tmp = new String[fileBytesPath.length + 1];
					System.arraycopy(fileBytesPath, 0, tmp, 0,
							fileBytesPath.length);
					fileBytesPath = tmp;
				}
				fileBytesPath[fileBytesPath.length - 1] = filepath;
				if (fileBytesGroup == null) {
					fileBytesGroup = new byte[1];
				} else {
					byte[] tmp = new byte[fileBytesGroup.length + 1];
					System.arraycopy(fileBytesGroup, 0, tmp, 0,
							fileBytesGroup.length);
					fileBytesGroup = tmp;
				}
				fileBytesGroup[fileBytesGroup.length - 1] = (byte) group;
				// The cache keeps getBytes and the caller receives a copy. When nothing is cached
				// (group below 0), the loaded array itself is returned.
				byte[] tmp = new byte[getBytes.length];
				System.arraycopy(getBytes, 0, tmp, 0, getBytes.length);
				returnBytes = tmp;
			}
		}
		return returnBytes;
	}

	/**
	 * A null or empty path returns null after the cache search.
	 */
	public static String getTxtFileFromPool(String filepath,
			boolean replaceExt, int group) {
		String returnValue = null;
		String orgFilepath = filepath;
		boolean found = false;
		for (int i = 0; (txtfilePath != null)
				&& (i < txtfilePath.length); i++)
			if ((txtfilePath[i] != null) && (txtfilePath[i].equals(filepath))) {
				returnValue = txtfiles[i];
				found = true;
				break;
			}
		if (!found)
			if ((filepath != null) && (!filepath.equals(""))) {
				// With replaceExt set, "a.txt" is read as "a.bin".
				if ((replaceExt) && (filepath.endsWith(".txt"))) {
					filepath = filepath.substring(0, filepath.length() - 4)
							+ ".bin";
				}
				byte[] fileBytes = Tools.getBytesFromFileEx(filepath);
				if (fileBytes == null) {
					System.out.println(filepath + "文件不存在");
					// As a fallback, a path that does not end in ".bin" tries the same name with
					// ".bin", and a ".bin" path tries ".txt". Only one retry is made.
					if (!filepath.toLowerCase().endsWith(".bin")) {
						int index = filepath.lastIndexOf('.');
						if (index > 0) {
							filepath = filepath.substring(0, index) + ".bin";
						}
						fileBytes = Tools.getBytesFromFileEx(filepath);
					} else if (filepath.toLowerCase().endsWith(".bin")) {
						int index = filepath.lastIndexOf('.');
						if (index > 0)
							filepath = filepath.substring(0, index) + ".txt";
						fileBytes = Tools.getBytesFromFileEx(filepath);
					} else {
						System.out.println(filepath + "文件不存在");
						return null;
					}
				}
				if (fileBytes == null) {
					System.out.println(filepath + "文件不存在");
					returnValue = null;
				} else {
					// Non-.txt data is decoded before being read as UTF-8. With binkey {3,5},
					// bytes 0, 1, 2, 3 have 3, 5, 3, 5 subtracted. Without a key, 10 is added to
					// every byte.
					if (!filepath.toLowerCase().endsWith(".txt")) {
						if (Tools.binkey != null) {
							int key = 0;
							for (int j = 0; j < fileBytes.length; j++) {
								fileBytes[j] -= Tools.binkey[key];
								if (key < (Tools.binkey.length - 1))
									key = (short) (key + 1);
								else
									key = 0;
							}
						} else {
							for (int i = 0; i < fileBytes.length; i++) {
								fileBytes[i] = (byte) (fileBytes[i] + 10);
							}
						}
					}
					try {
						returnValue = new String(fileBytes, "UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					if (group >= 0) {
						if (txtfiles == null) {
							txtfiles = new String[1];
						} else {
							String[] tmp = new String[txtfiles.length + 1];
							System.arraycopy(txtfiles, 0, tmp, 0,
									txtfiles.length);
							txtfiles = tmp;
						}
						txtfiles[(txtfiles.length - 1)] = returnValue;
						if (txtfilePath == null) {
							txtfilePath = new String[1];
						} else {
							String[] tmp = new String[txtfilePath.length + 1];
							System.arraycopy(txtfilePath, 0, tmp, 0,
									txtfilePath.length);
							txtfilePath = tmp;
						}
						// The entry is cached under the requested path, not the one that was
						// actually read, so the next request by the same name finds it.
						txtfilePath[(txtfilePath.length - 1)] = orgFilepath;
						if (txtfileGroup == null) {
							txtfileGroup = new byte[1];
						} else {
							byte[] tmp = new byte[txtfileGroup.length + 1];
							System.arraycopy(txtfileGroup, 0, tmp, 0,
									txtfileGroup.length);
							txtfileGroup = tmp;
						}
						txtfileGroup[txtfileGroup.length - 1] = (byte) group;
					}
				}
			} else {
				returnValue = null;
			}
		return returnValue;
	}

	/**
	 * len must be the number of non-null images. The arrays are rebuilt only when len is smaller
	 * than their length, so a call with nothing removed changes nothing.
	 */
	public static void clearNullImg(int len) {
		Image[] imgtmp = null;
		String[] pathtmp = null;
		byte[] grouptmp = null;
		if ((images != null) && (len < images.length)) {
			if (len == 0) {
				images = null;
				imgPath = null;
				imgGroup = null;
			} else {
				imgtmp = new Image[len];
				pathtmp = new String[len];
				grouptmp = new byte[len];
				int index = 0;
				for (int k = 0; (images != null) && (k < images.length); k++) {
					if (images[k] != null) {
						imgtmp[index] = images[k];
						pathtmp[index] = imgPath[k];
						grouptmp[index] = imgGroup[k];
						index++;
					}
				}
				images = imgtmp;
				imgPath = pathtmp;
				imgGroup = grouptmp;
			}
		}
	}

	/**
	 * This works like clearNullImg for the text cache: len counts the non-null texts, 0 drops all
	 * three arrays, and otherwise the survivors are packed in their original order.
	 */
	public static void clearNullTxt(int len) {
		if ((txtfiles != null) && (len < txtfiles.length)) {
			if (len == 0) {
				txtfiles = null;
				txtfilePath = null;
				txtfileGroup = null;
			} else {
				String[] tmp = new String[len];
				String[] pathtmp = new String[len];
				byte[] grouptmp = new byte[len];
				int index = 0;
				for (int i = 0; (txtfiles != null) && (i < txtfiles.length); i++) {
					if (txtfiles[i] != null) {
						tmp[index] = txtfiles[i];
						pathtmp[index] = txtfilePath[i];
						grouptmp[index] = txtfileGroup[i];
						index++;
					}
				}
				txtfiles = tmp;
				txtfilePath = pathtmp;
				txtfileGroup = grouptmp;
			}
		}
	}

}
