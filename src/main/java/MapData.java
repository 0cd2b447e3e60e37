/**
 * 地图数据包装类，用于存储和管理游戏地图的各种数据
 * 包括地图尺寸、瓦片数据、NPC数据、事件数据等
 */
public class MapData implements ConstantsTable {
	/** 瓦片尺寸 */
	int tileSize;
	
	/** 地图尺寸 */
	int width, height;
	
	/** 地图名称 */
	String name;
	
	/** 地图是否被标记 */
	boolean flagged;
	
	/** 瓦片数据 */
	int[][][] layerData;
	
	/** 瓦片属性数据 */
	int[][] tileAttrs;
	
	/** 地图颜色数据 */
	int[][][] colorData;
	
	/** NPC名称 */
	String[] npcNames;
	
	/** NPC文本内容 */
	String[] npcTexts;
	
	/** 事件ID数组 */
	int[][] eventIds;
	
	/** 事件所在行数组 */
	int[][] eventRows;
	
	/** 事件所在列数组 */
	int[][] eventCols;
	
	/** 生成表数据 */
	int[][] spawnTable;
	
	/** 区域数据 */
	int[][][][] zoneData;
	
	/** 精灵数据表 */
	int[][] spriteTable;
	
	/** 精灵名称数组 */
	String[] spriteNames;
	
	/** 精灵别名数组 */
	String[] spriteAlts;
	
	/** 字节瓦片数据 */
	byte[] tileBytes;
	
	/** 短整型标志数据 */
	short[] flagShorts;
	
	/**
	 * 构造函数
	 * @param tileBytes 字节瓦片数据
	 * @param flagShorts 短整型标志数据
	 * @param layerData 图层数据
	 * @param zoneData 区域数据
	 * @param spawnTable 生成表
	 * @param colorData 颜色数据
	 * @param width 地图宽度
	 * @param height 地图高度
	 * @param tileSize 瓦片尺寸
	 */
	public MapData(byte[] tileBytes, short[] flagShorts, int[][][] layerData, int[][][][] zoneData, int[][] spawnTable, int[][][] colorData, int width, int height, int tileSize) {
		// Every array is deep-copied, so later changes by the caller do not reach this map. A null
		// argument throws NullPointerException here. name and flagged start as null and false
		// until their setters run.
		this.tileBytes = copyBytes(tileBytes);
		this.flagShorts = copyShorts(flagShorts);
		this.layerData = copyInt3D(layerData);
		this.zoneData = copyInt4D(zoneData);
		this.spawnTable = copyInt2D(spawnTable);
		this.colorData = copyInt3D(colorData);
		this.width = width;
		this.height = height;
		this.tileSize = tileSize;
	}
	
	/**
	 * 复制字节数组
	 * @param array 源字节数组
	 * @return 复制后的字节数组
	 */
	private static byte[] copyBytes(byte[] array) {
		// Copy length comes from the source, so a null source throws NullPointerException.
		byte[] copy = new byte[array.length];

		for (int i = 0; i < array.length; i++) {
			copy[i] = array[i];
		}

		return copy;
	}
	
	/**
	 * 复制短整型数组
	 * @param array 源短整型数组
	 * @return 复制后的短整型数组
	 */
	private static short[] copyShorts(short[] array) {
		short[] copy = new short[array.length];
		
		for (int i = 0; i < array.length; i++) {
			copy[i] = array[i];
		}
		
		return copy;
	}
	
	/**
	 * 复制二维整型数组
	 * @param array 源二维整型数组
	 * @return 复制后的二维整型数组
	 */
	private static int[][] copyInt2D(int[][] array) {
		int[][] copy = new int[array.length][];
		
		for (int i = 0; i < array.length; i++) {
			// Rows are allocated one by one, so ragged rows keep their own lengths.
			copy[i] = new int[array[i].length];
			
			for (int j = 0; j < array[i].length; j++) {
				copy[i][j] = array[i][j];
			}
		}
		
		return copy;
	}
	
	/**
	 * 复制三维整型数组
	 * @param array 源三维整型数组
	 * @return 复制后的三维整型数组
	 */
	private static int[][][] copyInt3D(int[][][] array) {
		int[][][] copy = new int[array.length][][];
		
		for (int i = 0; i < array.length; i++) {
			copy[i] = new int[array[i].length][];
			
			for (int j = 0; j < array[i].length; j++) {
				copy[i][j] = new int[array[i][j].length];
				
				for (int k = 0; k < copy[i][j].length; k++) {
					copy[i][j][k] = array[i][j][k];
				}
			}
		}
		
		return copy;
	}
	
	/**
	 * 复制四维整型数组
	 * @param array 源四维整型数组
	 * @return 复制后的四维整型数组
	 */
	private static int[][][][] copyInt4D(int[][][][] array) {
		int[][][][] copy = new int[array.length][][][];
		
		for (int i = 0; i < array.length; i++) {
			copy[i] = new int[array[i].length][][];
			
			for (int j = 0; j < array[i].length; j++) {
				copy[i][j] = new int[array[i][j].length][];
				
				for (int k = 0; k < copy[i][j].length; k++) {
					copy[i][j][k] = new int[array[i][j][k].length];
					
					for (int l = 0; l < copy[i][j][k].length; l++) {
						copy[i][j][k][l] = array[i][j][k][l];
					}
				}
			}
		}
		
		return copy;
	}
	
	/**
	 * 复制字符串数组
	 * @param array 源字符串数组
	 * @return 复制后的字符串数组
	 */
	private static String[] copyStrings(String[] array) {
		// Only the array is new. The String elements are shared, which is harmless because strings
		// are immutable.
		String[] copy = new String[array.length];
		
		for (int i = 0; i < array.length; i++) {
			copy[i] = array[i];
		}
		
		return copy;
	}
	
	/**
	 * 设置地图名称
	 * @param name 地图名称
	 */
	public void setName(String name) {
		this.name = name;
	}
	
	/**
	 * 设置精灵数据
	 * @param spriteTable 精灵数据表
	 * @param spriteNames 精灵名称数组
	 * @param spriteAlts 精灵别名数组
	 */
	public void setSpriteData(int[][] spriteTable, String[] spriteNames, String[] spriteAlts) {
		// These copies replace any earlier data. A null argument throws after the fields before it
		// in this method have already been replaced.
		this.spriteTable = copyInt2D(spriteTable);
		this.spriteNames = copyStrings(spriteNames);
		this.spriteAlts = copyStrings(spriteAlts);
	}
	
	/**
	 * 设置地图数据
	 * @param tileAttrs 瓦片属性数据
	 * @param npcNames NPC名称数组
	 * @param npcTexts NPC文本数组
	 * @param eventIds 事件ID数组
	 * @param eventRows 事件行数组
	 * @param eventCols 事件列数组
	 */
	public void setMapData(int[][] tileAttrs, String[] npcNames, String[] npcTexts, int[][] eventIds, int[][] eventRows, int[][] eventCols) {
		this.tileAttrs = copyInt2D(tileAttrs);
		this.npcNames = copyStrings(npcNames);
		this.npcTexts = copyStrings(npcTexts);
		this.eventIds = copyInt2D(eventIds);
		this.eventRows = copyInt2D(eventRows);
		this.eventCols = copyInt2D(eventCols);
	}
	
	/**
	 * 获取字节瓦片数据的副本
	 * @return 字节瓦片数据副本
	 */
	public byte[] getTileBytes() {
		// Each getter returns a fresh deep copy, so callers may modify the result freely, but
		// every call allocates the whole structure again.
		return copyBytes(tileBytes);
	}
	
	/**
	 * 获取短整型标志数据的副本
	 * @return 短整型标志数据副本
	 */
	public short[] getFlagShorts() {
		return copyShorts(flagShorts);
	}
	
	/**
	 * 获取图层数据的副本
	 * @return 图层数据副本
	 */
	public int[][][] getLayerData() {
		return copyInt3D(layerData);
	}
	
	/**
	 * 获取区域数据的副本
	 * @return 区域数据副本
	 */
	public int[][][][] getZoneData() {
		return copyInt4D(zoneData);
	}
	
	/**
	 * 获取生成表数据的副本
	 * @return 生成表数据副本
	 */
	public int[][] getSpawnTable() {
		return copyInt2D(spawnTable);
	}
	
	/**
	 * 获取颜色数据的副本
	 * @return 颜色数据副本
	 */
	public int[][][] getColorData() {
		return copyInt3D(colorData);
	}
	
	/**
	 * 获取地图宽度
	 * @return 地图宽度
	 */
	public int getWidth() {
		return width;
	}
	
	/**
	 * 获取地图高度
	 * @return 地图高度
	 */
	public int getHeight() {
		return height;
	}
	
	/**
	 * 获取瓦片尺寸
	 * @return 瓦片尺寸
	 */
	public int getTileSize() {
		return tileSize;
	}
	
	/**
	 * 获取瓦片属性数据的副本
	 * @return 瓦片属性数据副本
	 */
	public int[][] getTileAttrs() {
		// Before setMapData runs, or after release, this getter and the other getters of unset
		// fields throw NullPointerException.
		return copyInt2D(tileAttrs);
	}
	
	/**
	 * 获取事件ID数据的副本
	 * @return 事件ID数据副本
	 */
	public int[][] getEventIds() {
		return copyInt2D(eventIds);
	}
	
	/**
	 * 获取事件行数据的副本
	 * @return 事件行数据副本
	 */
	public int[][] getEventRows() {
		return copyInt2D(eventRows);
	}
	
	/**
	 * 获取事件列数据的副本
	 * @return 事件列数据副本
	 */
	public int[][] getEventCols() {
		return copyInt2D(eventCols);
	}
	
	/**
	 * 获取NPC名称数据的副本
	 * @return NPC名称数据副本
	 */
	public String[] getNpcNames() {
		return copyStrings(npcNames);
	}
	
	/**
	 * 获取NPC文本数据的副本
	 * @return NPC文本数据副本
	 */
	public String[] getNpcTexts() {
		return copyStrings(npcTexts);
	}
	
	/**
	 * 获取精灵数据表的副本
	 * @return 精灵数据表副本
	 */
	public int[][] getSpriteTable() {
		return copyInt2D(spriteTable);
	}
	
	/**
	 * 获取精灵名称数据的副本
	 * @return 精灵名称数据副本
	 */
	public String[] getSpriteNames() {
		return copyStrings(spriteNames);
	}
	
	/**
	 * 获取精灵别名数据的副本
	 * @return 精灵别名数据副本
	 */
	public String[] getSpriteAlts() {
		return copyStrings(spriteAlts);
	}
	
	/**
	 * 检查地图是否被标记
	 * @return 如果地图被标记返回true，否则返回false
	 */
	public boolean isFlagged() {
		return flagged;
	}
	
	/**
	 * 获取地图名称
	 * @return 地图名称
	 */
	public String getName() {
		return name;
	}
	
	/**
	 * 设置地图标记状态
	 * @param flagged 标记状态
	 */
	public void setFlagged(boolean flagged) {
		this.flagged = flagged;
	}
	
	/**
	 * 释放地图数据所占用的资源
	 * 调用垃圾回收器以释放内存
	 */
	public void release() {
		// After release only width, height, tileSize and flagged stay usable; the array getters
		// throw.
		tileBytes = null;
		flagShorts = null;
		layerData = null;
		zoneData = null;
		spawnTable = null;
		colorData = null;
		tileAttrs = null;
		npcNames = null;
		npcTexts = null;
		eventIds = null;
		eventRows = null;
		eventCols = null;
		spriteTable = null;
		spriteNames = null;
		spriteAlts = null;
		name = null;
		// System.gc only requests a collection; the VM may ignore it.
		System.gc();
	}
}
