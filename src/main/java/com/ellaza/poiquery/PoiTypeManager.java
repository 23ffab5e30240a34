package com.ellaza.poiquery;

import com.ellaza.mapdal.Logger;

/**
 * @ingroup POIQUERY
 * @~chinese
 * @brief POI搜索类型管理类.
 * 该类实现POI搜索类型管理类.
 * @~english
 * @brief POI search type management class.
 * The POI search type management class.
 */
public class PoiTypeManager {

	/** @~chinese 全部类型 @~english All types. */
	public static final int ALL_TYPES = 1;

	private static final String TAG = "[PoiTypeManager]";

	/**
	 * Native type data is set up once, when the singleton is first built. Every native method here
	 * is static and takes no handle.
	 */
	private PoiTypeManager() {
		nativeInit();
	}

	/**
	 * This is the holder idiom. The instance is built on the first getInstance call, and JVM class
	 * initialisation makes that construction, and so nativeInit, run once even with concurrent
	 * callers.
	 */
	private static class SingletonHolder {
		public static final PoiTypeManager instance = new PoiTypeManager();
	}

	/**
	 * @~chinese
	 * @brief 获取PoiTypeManager实例
	 * @return 返回PoiTypeManager实例
	 * @~english
	 * @brief Get the PoiTypeManager instance.
	 * @return Returns the PoiTypeManager instance.
	 */
	public static PoiTypeManager getInstance() {
		return SingletonHolder.instance;
	}

	/**
	 * @~chinese
	 * @brief 获取根节点
	 * @return 返回根节点，类型是POI类型管理类类型索引值，其取值参照 @ref PoiTypeManager.ALL_TYPES
	 * @~english
	 * @brief Gets the root node.
	 * @return Returns the root node, the type is the type of POI type index value, its value refers to the @ref PoiTypeManager.ALL_TYPES
	 */
	public int getRoot() {
		int id = nativeGetRoot();
		Logger.d(8, TAG, "[getRoot] -> " + id);
		return id;
	}

	/**
	 * @~chinese
	 * @brief 获取第一个子类型
	 * @param id POI类型管理类类型索引值
	 * @return 返回第一个子类型，类型是POI类型管理类类型索引值
	 * @~english
	 * @brief Get the first sub-type.
	 * @param id POI type management class type index value
	 * @return Returns the first subtype type is POI type management class type index value.
	 */
	public int getFirstChild(int id) {
		// To walk children, call getFirstChild once and then getNextSibling on each returned id.
		int ret = nativeGetFirstChild(id);
		Logger.d(8, TAG, "[getFirstChild] -> " + "id = " + id + ", childId = " + ret);
		return ret;
	}

	/**
	 * @~chinese
	 * @brief 获取下一个子类型
	 * @param id POI类型管理类类型索引值
	 * @return 返回下一个子类型，类型是POI类型管理类类型索引值
	 * @~english
	 * @brief Get the next subtype.
	 * @param id POI type management class type index value
	 * @return Returns the next subtype type is POI type management class type index value.
	 */
	public int getNextSibling(int id) {
		int ret = nativeGetNextSibling(id);
		Logger.d(8, TAG, "[getNextSibling] -> id = " + id + ", nextSiblingId = " + ret);
		return ret;
	}

	/**
	 * @~chinese
	 * @brief 获取父类型
	 * @param id POI类型管理类类型索引值
	 * @return 返回父类型，类型是POI类型管理类类型索引值
	 * @~english
	 * @brief Gets the parent type.
	 * @param id POI type management class type index value
	 * @return Returns the parent type, the type is a POI type management class type index value
	 */
	public int getParent(int id) {
		int ret = nativeGetParent(id);
		Logger.d(8, TAG, "[getParent] -> id = " + id + ", parentId = " + ret);
		return ret;
	}

	/**
	 * @~chinese
	 * @brief 获取类型名称
	 * @param typeCode 类型代码
	 * @return 返回名称
	 * @~english
	 * @brief Get the type name.
	 * @param typeCode Type code
	 * @return Return name
	 */
	public String getTypeName(int typeCode) {
		// This takes a type code, not an index id like the tree methods. Use getIndexByType to
		// convert between them.
		String ret = nativeGetTypeName(typeCode);
		Logger.d(8, TAG, "[getTypeName] -> typeCode = " + typeCode + ", typeName = " + ret);
		return ret;
	}

	/**
	 * @~chinese
	 * @brief 获取类型对象
	 * @param id POI类型管理类类型索引值
	 * @return 返回类型对象
	 * @~english
	 * @brief Get a type object.
	 * @param id POI type management class type index value
	 * @return Return type object
	 */
	public PoiType getObjectById(int id) {
		// The logging runs before the native call, so the returned object is not logged.
		Logger.d(8, TAG, "[getObjectById] -> id = " + id);
		return nativeGetObjectById(id);
	}

	/**
	 * @~chinese
	 * @brief 获取类型总个数
	 * @return 返回类型的总个数
	 * @~english
	 * @brief Get the total number of types.
	 * @return Return to the total number of types
	 */
	public int getObjectNumber() {
		int ret = nativeGetObjectNumber();
		Logger.d(8, TAG, "[getObjectNumber] -> " + ret);
		return ret;
	}

	/**
	 * @~chinese
	 * @brief 获取导航信息ID数组
	 * @param index POI查询页面索引
	 * @param maxNum 最大个数
	 * @param blnIncludeTrivilType 是否包含无效类型
	 * @return 返回ID数组
	 * @~english
	 * @brief Get an array of navigation information ID.
	 * @param index POI query page index
	 * @param maxNum Maximum number
	 * @param blnIncludeTrivilType Whether to include an invalid type
	 * @return Return ID array
	 */
	public int[] getNaviInfoIds(int index, int maxNum, boolean blnIncludeTrivilType) {
		Logger.d(8, TAG, "[getNaviInfoIds] -> "
					+ "index = " + index
					+ ", maxNum = " + maxNum
					+ ", includeTrivial = " + blnIncludeTrivilType
				);
		// Arguments pass to native unchecked. Range checks on index and maxNum, if any, are done
		// natively.
		return nativeGetNaviInfoIds(index, maxNum, blnIncludeTrivilType);
	}
	
	/**
	 * @~chinese
	 * @brief 把指定typcode 所在分支全部排除(包括当前所有孩子及孩子的孩子, 注意,不包括 父类及父类的其它孩子)
	 * @param TypeCode 要排除的数组
	 * @param typeCode 需要指定排除的代码
	 * @return 返回类型代码数组
	 * @~english
	 * @brief Will specify the branch where all types are excluded (including all current children and children's children, noting that the parent and parent's other children are not included)
	 * @param TypeCode Array to exclude from
	 * @param typeCode Need to specify typecode to exclude
	 * @return Returns the type code array
	 */
	public int[] excludeTypeCode(int[] TypeCode, int typeCode) {		
		Logger.d(8, TAG, "[excludeTypeCode]");
		// The result is the array returned by native code. Use it rather than expecting changes in
		// the array passed in.
		return nativeExcludeTypeCode(TypeCode, typeCode);
	}
	
	/**
	 * @~chinese
	 * @brief 根据名称查找索引
	 * @param name 名称
	 * @return 索引
	 * @~english
	 * @brief Look up the index by name.
	 * @param name Name
	 * @return index
	 */
	public int getIndexByName(String name)
	{	
		int i = nativeGetIndexByName(name);
		Logger.d(8, TAG, "[getIndexByName] -> "+ "name = " + name + ", id = " + i);
		return i;
	};
	public int getKeyQueryTypeRoot(){
		// Each call queries native code, and nothing is cached.
		int i = nativeGetKeyQueryTypeRoot();
		Logger.d(8, TAG, "[getKeyQueryTypeRoot] -> "+ i);
		return i;
	}
	
	public int getIndexByType(int type){
		// This maps a type code to an index id, the numeric counterpart of getIndexByName.
		int i = nativeGetIndexByType(type);
		Logger.d(8, TAG, "[getIndexByType] -> "+ "type = " + type + ", id = " + i);
		return i;
	}

	private static native void  		nativeInit();
	private static native int   		nativeGetRoot();
	private static native int   		nativeGetFirstChild(int index);
	private static native int   		nativeGetNextSibling(int index);
	private static native int   		nativeGetParent(int index);
	private static native String		nativeGetTypeName( int typeCode);
	private static native PoiType 		nativeGetObjectById( int index );
	private static native int 			nativeGetObjectNumber();
	private static native int[]   		nativeGetNaviInfoIds( int naviInfoIndex,int maxNum, boolean blnIncludeTrivilType );
	private static native int[] 		nativeExcludeTypeCode(int[] TypeCode, int typeCode);
	private static native int 			nativeGetIndexByName(String name);
	private static native int 			nativeGetKeyQueryTypeRoot();
	private static native int 			nativeGetIndexByType(int type);
}
