/*
 * Parses a binary tile map into parallel arrays: a "map" header, a version byte, map and tile
 * sizes, picture paths, resource slices, tile layers, a front-layer index and collision boxes.
 * readFile parses the bytes and, if parsing succeeds, loads the pictures; when Config.cutMapImg is
 * set, each slice is cut out once. Painting walks each layer's tiles and skips those outside the
 * view window, so setViewWindow must be called before painting. Layers below frontLayerIndex count
 * as background and can be drawn from one full-map cached image. Collision queries test caller
 * boxes against the stored block rectangles, optionally filtered by type.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Map {
	// 地图宽度、高度
	private short mapWidth, mapHeight;
	// 地图切割层的宽度和高度
	private byte tileWidth, tileHeight;
	// 资源文件名称集合
	private String[] picPath;
	// 资源文件图片集合
	private Image[] picImage;
	// 视窗面积
	private short viewX, viewY, viewWidth, viewHeight;
	// 地图背景层缓存
	private Image mapBackImage;
	/**
	 * When true, paintBackLayers draws from mapBackImage and builds it on first use; when false,
	 * it paints the background layers tile by tile.
	 */
	private boolean useBackCache;
	// 构成资源切片信息
	private byte[] resPicIndex;
	/**
	 * Parallel arrays indexed by slice number: a source rectangle inside picture resPicIndex[i].
	 */
	private short[] resX, resY, resWidth, resHeight;
	/**
	 * Transform code for each slice, passed to Image.createImage or Graphics.drawRegion.
	 */
	private byte[] resTrans;
	/**
	 * Filled only when Config.cutMapImg is set; it then replaces picImage for drawing.
	 */
	private Image[] resImage;
	// 切层信息
	private byte[][] tileX, tileY;
	/**
	 * Per layer, tileX/tileY hold grid positions in tile units and tileResIndex the slice drawn
	 * there; a layer with no tiles keeps null rows.
	 */
	private short[][] tileResIndex;
	// 前景层索引，前景层及以上会被作为Sprite的一层进行动态绘制，值为-1表示该项无效
	private byte frontLayerIndex;
	// 碰撞区信息
	private short[] blockX, blockY, blockWidth, blockHeight;
	// 碰撞区校验类型
	private byte[] blockType;
	// 资源文件目录
	private String imgPath;
	// 地图文件版本
	private byte mapVersion = 1;

	// 设置显示窗口
	public void setViewWindow(int x, int y, int width, int height) {
		// Values are narrowed to short, so anything outside -32768..32767 wraps.
		viewX = (short) x;
		viewY = (short) y;
		viewWidth = (short) width;
		viewHeight = (short) height;
	}

	// 是否缓存背景层,若否可以节约RAM
	public void useBackLayerCache(boolean in) {
		useBackCache = in;
		// Dropping the cache frees the full-map image; the next paint draws layer by layer
		// instead.
		if (!useBackCache) {
			mapBackImage = null;
		}
	}

	// 创建背景层缓存
	private void createBackLayerCache() {
		// The cache spans the whole map, so its size is mapWidth by mapHeight pixels.
		mapBackImage = Image.createImage(getMapWidth(), getMapHeight());
		Graphics g = mapBackImage.getGraphics();
		// 缓存是以完整地图，所以视图区设为整个地图区
		short oldViewX = viewX, oldViewY = viewY, oldViewWidth = viewWidth, oldViewHeight = viewHeight;
		// paintLayer culls against the view window, so the view is widened to the whole map here
		// to keep any tile from being skipped; the old view is restored at the end.
		setViewWindow(0, 0, getMapWidth(), getMapHeight());
		// Only layers below frontLayerIndex are cached; a negative index means every layer is
		// background.
		if (frontLayerIndex >= 0) {
			for (int i = 0; i < frontLayerIndex; i++) {
				paintLayer(g, i, 0, 0);
			}
		} else {
			for (int i = 0; (tileX != null && i < tileX.length); i++) {
				paintLayer(g, i, 0, 0);
			}
		}
		setViewWindow(oldViewX, oldViewY, oldViewWidth, oldViewHeight);
		useBackCache = true;
	}

	// 清除地图信息
	public void clear() {
		mapWidth = 0;
		mapHeight = 0;
		tileWidth = 0;
		tileHeight = 0;
		picPath = null;
		picImage = null;
		resPicIndex = null;
		resX = null;
		resY = null;
		resWidth = null;
		resHeight = null;
		resTrans = null;
		resImage = null;
		tileX = null;
		tileY = null;
		tileResIndex = null;
		// -1 marks that there is no front layer, so every layer is painted as background.
		frontLayerIndex = -1;
		blockX = null;
		blockY = null;
		blockWidth = null;
		blockHeight = null;
		blockType = null;
		mapBackImage = null;
	}

	// 读取地图信息
	public void readFile(String filename, String imgpath) {
		byte[] data;
		// Config.cacheMap selects bytes kept in the pool group Config.cacheMapGroup instead of a
		// fresh read.
		if (Config.cacheMap) {
			data = Pool.getFileBytesFromPool(filename, Config.cacheMapGroup);
		} else {
			data = Tools.getBytesFromFileEx(filename);
		}
		if (imgpath == null) {
			// Without an explicit path, pictures are looked up beside the map file, e.g.
			// "/maps/a.map" gives "/maps/".
			imgPath = filename.substring(0, filename.lastIndexOf('/') + 1);
		} else {
			imgPath = imgpath;
		}
		if (getData(data)) {
			// Normalises to a leading and trailing slash, so "maps" becomes "/maps/" before it is
			// joined with picture names.
			if (!imgPath.startsWith("/")) {
				imgPath = "/" + imgPath;
			}
			if (!imgPath.endsWith("/")) {
				imgPath += "/";
			}
			// Images are loaded only after a successful parse, because loading reads picPath and
			// the slice arrays.
			loadImages();
		}
	}

	public void readFile(String filename) {
		readFile(filename, null);
	}

	public void loadImages() {
		loadImages(null, null, null, null);
	}

	// path1,path2 查找 替换 key image path
	// findColor,toColor 查找 替换 key color
	public void loadImages(String[] path1, String[] path2, int[] findColor,
			int[] toColor) {
		// Needs picPath from a prior parse; the collection request and 50 ms pause come before the
		// new images are allocated.
		picImage = new Image[picPath.length];
		System.gc();
		try {
			Thread.sleep(50);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		int i = 0;
		// 常规
		for (i = 0; i < picPath.length; i++) {
			String newPath = picPath[i];
			// With both path1 and path2, a picture whose name equals path1[j] is loaded from
			// path2[j]; with only path2, picture i is replaced positionally by path2[i] unless
			// that entry is missing or null.
			if (path1 != null && path2 != null) {
				for (int j = 0; path1 != null && j < path1.length; j++) {
					if (path1[j].equals(picPath[i])) {
						newPath = path2[j];
						break;
					}
				}
			} else if (path2 != null && i < path2.length && path2[i] != null) {
				newPath = path2[i];
			}
			// 判断是否换色
			if (toColor != null) {
				byte[] imgbytes = Pool.getFileBytesFromPool(imgPath + newPath,
						0);
				byte[] toImgbytes = ColorTools.changePalette(imgbytes,
						findColor, toColor);
				picImage[i] = Image
						.createImage(toImgbytes, 0, toImgbytes.length);
			}
			else {
				picImage[i] = Pool.getImageFromPool(imgPath + newPath);
			}
		}
		// 预先切出每个资源切片的图片
		if (Config.cutMapImg) {
			resImage = new Image[resX.length];
			for (i = 0; i < resX.length; i++) {
				// A slice whose picture did not load keeps a null entry.
				if (picImage[resPicIndex[i]] != null) {
					resImage[i] = Image.createImage(picImage[resPicIndex[i]],
							resX[i], resY[i], resWidth[i], resHeight[i],
							resTrans[i]);
				}
			}
			picImage = null;
		}
	}

	// 清除切层资源
	public void clearImages() {
		picImage = null;
		resImage = null;
		mapBackImage = null;
	}

	// 数据提取，导入解析
	private boolean getData(byte[] data) {
		boolean result = false;
		if (data == null) {
			result = false;
		} else {
			ByteArrayInputStream bInStream = new ByteArrayInputStream(data);
			DataInputStream dInStream = new DataInputStream(bInStream);
			try {
				// 文件头校验
				byte[] head = new byte[3];
				// The first three bytes must spell "map", or parsing stops with nothing changed.
				dInStream.read(head);
				if (!"map".equals(new String(head))) {
					return false;
				}
				// 地图版本
				byte ver = dInStream.readByte();
				// Only files whose version byte equals mapVersion are accepted.
				if (ver != mapVersion) {
					return false;
				}
				// 地图宽、高
				mapWidth = dInStream.readShort();
				mapHeight = dInStream.readShort();
				// 切层宽、高
				tileWidth = dInStream.readByte();
				tileHeight = dInStream.readByte();
				// 资源图片个数，目前最多是255个
				short picCount = (short) (dInStream.readByte() & 0xff);
				if (picCount > 0) {
					picPath = new String[picCount];
					for (int i = 0; i < picCount; i++) {
						picPath[i] = dInStream.readUTF();
					}
				}
				// 资源切片个数
				short resCount = dInStream.readShort();
				if (resCount > 0) {
					resPicIndex = new byte[resCount];
					resX = new short[resCount];
					resY = new short[resCount];
					resWidth = new short[resCount];
					resHeight = new short[resCount];
					resTrans = new byte[resCount];
					// Four flags for x, y, width and height: 1 means that value is a short for
					// every slice, otherwise an unsigned byte, e.g. byte 0xC8 gives 200.
					byte[] resRange = new byte[4];
					dInStream.read(resRange);
					for (int i = 0; i < resCount; i++) {
						resPicIndex[i] = dInStream.readByte();
						if (resRange[0] == 1) {
							resX[i] = dInStream.readShort();
						} else {
							resX[i] = (short) (dInStream.readByte() & 0xff);
						}
						if (resRange[1] == 1) {
							resY[i] = dInStream.readShort();
						} else {
							resY[i] = (short) (dInStream.readByte() & 0xff);
						}
						if (resRange[2] == 1) {
							resWidth[i] = dInStream.readShort();
						} else {
							resWidth[i] = (short) (dInStream.readByte() & 0xff);
						}
						if (resRange[3] == 1) {
							resHeight[i] = dInStream.readShort();
						} else {
							resHeight[i] = (short) (dInStream.readByte() & 0xff);
						}
						resTrans[i] = dInStream.readByte();
					}
				}
				// 地图分层个数
				byte layerCount = dInStream.readByte();
				if (layerCount > 0) {
					tileX = new byte[layerCount][];
					tileY = new byte[layerCount][];
					tileResIndex = new short[layerCount][];
					for (int i = 0; i < layerCount; i++) {
						// Each tile stores two signed bytes of grid position and a slice index,
						// which is a short only when there are more than 255 slices.
						short tileCount = dInStream.readShort();
						if (tileCount > 0) {
							tileX[i] = new byte[tileCount];
							tileY[i] = new byte[tileCount];
							tileResIndex[i] = new short[tileCount];
							for (int j = 0; j < tileCount; j++) {
								tileX[i][j] = dInStream.readByte();
								tileY[i][j] = dInStream.readByte();
								if (resCount > 255) {
									tileResIndex[i][j] = dInStream.readShort();
								} else {
									tileResIndex[i][j] = (short) (dInStream
											.readByte() & 0xff);
								}
							}
						}
					}
				}
				// 动态绘制层开始索引编号
				frontLayerIndex = dInStream.readByte();
				// 碰撞区个数
				short blockCount = dInStream.readShort();
				if (blockCount > 0) {
					// Same four size flags as the slices, but in the byte case block x and y are
					// read signed while width and height are read unsigned.
					byte[] range = new byte[4];
					dInStream.read(range);
					blockX = new short[blockCount];
					blockY = new short[blockCount];
					blockWidth = new short[blockCount];
					blockHeight = new short[blockCount];
					blockType = new byte[blockCount];
					for (int i = 0; i < blockCount; i++) {
						if (range[0] == 1) {
							blockX[i] = dInStream.readShort();
						} else {
							blockX[i] = dInStream.readByte();
						}
						if (range[1] == 1) {
							blockY[i] = dInStream.readShort();
						} else {
							blockY[i] = dInStream.readByte();
						}
						if (range[2] == 1) {
							blockWidth[i] = dInStream.readShort();
						} else {
							blockWidth[i] = (short) (dInStream.readByte() & 0xff);
						}
						if (range[3] == 1) {
							blockHeight[i] = dInStream.readShort();
						} else {
							blockHeight[i] = (short) (dInStream.readByte() & 0xff);
						}
						blockType[i] = dInStream.readByte();
					}
				}
				// Reached only if every read succeeded; an IOException leaves result false, but
				// fields already assigned keep their new values.
				result = true;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	// 绘制指定切层
	public void paintLayer(Graphics g, int layerIndex, int x, int y) {
		int leftX, rightX, topY, bottomY;
		short startX, startY, endX, endY;
		// The view bounds are in map pixels; x and y give where the layer's origin sits on the
		// map.
		leftX = viewX;
		rightX = leftX + viewWidth;
		topY = viewY;
		bottomY = topY + viewHeight;
		startX = startY = endX = endY = 0;
		// 需要绘制的切层不能超出视图窗口，超出视图窗口即忽略，由此来优化效率
		if (x < leftX) {
			// Grid range that overlaps the view, e.g. view x 100, width 240, tile width 16, x 0
			// gives columns 6 to 340/16+1 = 22.
			startX = (short) ((leftX - x) / tileWidth);
		}
		if (y < topY) {
			startY = (short) ((topY - y) / tileHeight);
		}
		if (rightX > x) {
			endX = (short) ((rightX - x) / tileWidth + 1);
		}
		if (bottomY > y) {
			endY = (short) ((bottomY - y) / tileHeight + 1);
		}
		// 图层移位
		g.translate(x - viewX, y - viewY);
		for (int i = 0; tileX[layerIndex] != null && i < tileX[layerIndex].length; i++) {
			// 当遇到超过切片宽、高的资源分块时，需要做额外的计算判断是否在视图窗口过程
			if (resWidth[tileResIndex[layerIndex][i]] > tileWidth
					|| resHeight[tileResIndex[layerIndex][i]] > tileHeight) {
				if (Tools.checkBoxInter(viewX, viewY, viewWidth, viewHeight,
						x + (tileX[layerIndex][i] * tileWidth),
						y + (tileY[layerIndex][i] * tileHeight),
						resWidth[tileResIndex[layerIndex][i]],
						resHeight[tileResIndex[layerIndex][i]])) {
					if (Config.cutMapImg) {
						g.drawImage(resImage[tileResIndex[layerIndex][i]],
								(tileX[layerIndex][i] * tileWidth),
								(tileY[layerIndex][i] * tileHeight),
								Graphics.TOP | Graphics.LEFT);
					} else {
						g.drawRegion(
								picImage[resPicIndex[tileResIndex[layerIndex][i]]],
								resX[tileResIndex[layerIndex][i]],
								resY[tileResIndex[layerIndex][i]],
								resWidth[tileResIndex[layerIndex][i]],
								resHeight[tileResIndex[layerIndex][i]],
								resTrans[tileResIndex[layerIndex][i]],
								(tileX[layerIndex][i] * tileWidth),
								(tileY[layerIndex][i] * tileHeight),
								Graphics.TOP | Graphics.LEFT);
					}

				}
			} else {
				// Slices that fit in one tile are culled by grid range alone.
				if (tileX[layerIndex][i] < startX
						|| tileX[layerIndex][i] > endX
						|| tileY[layerIndex][i] < startY
						|| tileY[layerIndex][i] > endY) {
					continue;
				}
				if (Config.cutMapImg) {
					g.drawImage(resImage[tileResIndex[layerIndex][i]],
							(tileX[layerIndex][i] * tileWidth),
							(tileY[layerIndex][i] * tileHeight),
							Graphics.TOP | Graphics.LEFT);
				} else {
					g.drawRegion(picImage[resPicIndex[tileResIndex[layerIndex][i]]],
							resX[tileResIndex[layerIndex][i]],
							resY[tileResIndex[layerIndex][i]],
							resWidth[tileResIndex[layerIndex][i]],
							resHeight[tileResIndex[layerIndex][i]],
							resTrans[tileResIndex[layerIndex][i]],
							(tileX[layerIndex][i] * tileWidth),
							(tileY[layerIndex][i] * tileHeight),
							Graphics.TOP | Graphics.LEFT);
				}
			}
		}
		g.translate(-(x - viewX), -(y - viewY));
	}

	// 绘制背景层
	public void paintBackLayers(Graphics g, int x, int y) {
		if (useBackCache) {
			if (mapBackImage == null) {
				createBackLayerCache();
			}
			// The cache holds the whole map at the origin, so shifting by x minus viewX lines its
			// visible part up with the view.
			g.translate(-viewX + x, -viewY + y);
			g.drawImage(mapBackImage, 0, 0, Graphics.TOP | Graphics.LEFT);
			g.translate(viewX - x, viewY - y);
		} else {
			if (frontLayerIndex >= 0) {
				for (int i = 0; i < frontLayerIndex; i++) {
					paintLayer(g, i, x, y);
				}
			} else {
				for (int i = 0; (tileX != null && i < tileX.length); i++) {
					paintLayer(g, i, x, y);
				}
			}
		}
	}

	// 绘制前景层
	public void paintFrontLayers(Graphics g, int x, int y) {
		// Does nothing when frontLayerIndex is negative, because all layers were then drawn as
		// background.
		if (frontLayerIndex >= 0) {
			for (int i = frontLayerIndex; tileX != null && i < tileX.length; i++) {
				paintLayer(g, i, x, y);
			}
		}
	}

	// 绘制所有地图层
	public void paintAllLayers(Graphics g, int x, int y) {
		for (int i = 0; tileX != null && i < tileX.length; i++) {
			paintLayer(g, i, x, y);
		}
	}

	// 与碰撞区进行判断
	public boolean checkBlock(short[] box, int type) {
		// box holds groups of four values (x, y, w, h); a type above 0 matches only blocks of that
		// type, and 0 or less matches all; returns on the first intersection.
		for (int j = 0; box != null && j < box.length; j += 4) {
			for (int i = 0; blockX != null && i < blockX.length; i++) {
				if ((type > 0 && type != blockType[i])) {
					continue;
				}
				if (Tools.checkBoxInter(box[j], box[j + 1], box[j + 2],
						box[j + 3], blockX[i], blockY[i], blockWidth[i],
						blockHeight[i])) {
					return true;
				}
			}
		}
		return false;
	}

	public boolean checkBlock(short[] box) {
		return checkBlock(box, 0);
	}

	// 绘制碰撞区用于测试，项目完成后不应有碰撞区的显示。
	public void paintBlock(Graphics g) {
		// Block rectangles are drawn in raw map coordinates, with no view offset.
		g.setColor(0xff0000);
		for (int i = 0; blockX != null && i < blockX.length; i++) {
			g.drawRect(blockX[i], blockY[i], blockWidth[i], blockHeight[i]);
		}
	}

	// 返回地图面料宽度
	public short getMapWidth() {
		return mapWidth;
	}

	// 返回地图面料高度
	public short getMapHeight() {
		return mapHeight;
	}

	// 返回碰撞区集合,类别为0查找所有区域
	public short[] getBlockArr(int blockType) {
		// Grows a flat array by four values per matching block, copying on each match, e.g. two
		// matches give length 8; returns null when nothing matches.
		short[] blockArr = null;
		for (int i = 0; blockX != null && i < blockX.length; i++) {
			if (blockType <= 0 || blockType == this.blockType[i]) {
				if (blockArr == null) {
					blockArr = new short[4];
				} else {
					short[] temp = new short[blockArr.length + 4];
					System.arraycopy(blockArr, 0, temp, 0, blockArr.length);
					blockArr = temp;
				}
				blockArr[blockArr.length - 4] = blockX[i];
				blockArr[blockArr.length - 3] = blockY[i];
				blockArr[blockArr.length - 2] = blockWidth[i];
				blockArr[blockArr.length - 1] = blockHeight[i];
			}
		}
		return blockArr;
	}

	// 根据类型提取碰撞区集合，格式：[index][x,y,w,h,type]
	public short[][] getBlockArr2(int blockType) {
		// One row of five values per matching block, including its type; null when nothing
		// matches.
		short[][] blockArr = null;
		for (int i = 0; blockX != null && i < blockX.length; i++) {
			if (blockType <= 0 || blockType == this.blockType[i]) {
				if (blockArr == null) {
					blockArr = new short[1][];
				} else {
					short[][] temp = new short[blockArr.length + 1][];
					System.arraycopy(blockArr, 0, temp, 0, blockArr.length);
					blockArr = temp;
				}
				blockArr[blockArr.length - 1] = new short[5];
				blockArr[blockArr.length - 1][0] = blockX[i];
				blockArr[blockArr.length - 1][1] = blockY[i];
				blockArr[blockArr.length - 1][2] = blockWidth[i];
				blockArr[blockArr.length - 1][3] = blockHeight[i];
				blockArr[blockArr.length - 1][4] = this.blockType[i];
			}
		}
		return blockArr;
	}

	// 替换地图中的某个切片数据
	// key为原地图切片资源名，value为新图片名，不含'/'时以地图所在文件夹路径为前缀
	public void replacePic(String[] key1, String[] value) {
		// Names are compared without their extension, so "a.png" matches "a.gif"; a value
		// containing '/' is used as the full pool path, otherwise it is prefixed with imgPath.
		if (Config.cutMapImg || picImage == null || picPath == null
				|| key1 == null || value == null) {
			return;
		}
		for (int i = 0; i < key1.length; i++) {
			for (int j = 0; j < picPath.length; j++) {
				String pic1Prename = key1[i].substring(0,
						key1[i].lastIndexOf('.'));
				String pic2Prename = picPath[j].substring(0,
						picPath[j].lastIndexOf('.'));
				if (pic1Prename.equals(pic2Prename)) {
					if (value[i].indexOf('/') >= 0) {
						picImage[j] = Pool.getImageFromPool(value[i]);
					} else {
						picImage[j] = Pool.getImageFromPool(imgPath + value[i]);
					}
				}
			}
		}
	}

	// 替换地图中的某个切片数据
	// key为原地图切片资源名，value为新图片
	public void replacePic(String[] key1, Image[] value) {
		// Same name matching as the path overload, but the given image is stored directly;
		// value[i] is used for every picture matching key1[i].
		if (Config.cutMapImg || picImage == null || picPath == null
				|| key1 == null || value == null) {
			return;
		}
		for (int i = 0; i < key1.length; i++) {
			for (int j = 0; j < picPath.length; j++) {
				String pic1Prename = key1[i].substring(0,
						key1[i].lastIndexOf('.'));
				String pic2Prename = picPath[j].substring(0,
						picPath[j].lastIndexOf('.'));
				if (pic1Prename.equals(pic2Prename)) {
					picImage[j] = value[i];
				}
			}
		}
	}
}
