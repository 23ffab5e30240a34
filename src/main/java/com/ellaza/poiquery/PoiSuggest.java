package com.ellaza.poiquery;

import com.ellaza.mapdal.Logger;

/**
 * @ingroup POIQUERY
 * @~chinese
 * @brief POI联想查询类.
 * 该类实现POI联想查询.
 * @~english
 * @brief POI suggestion inquiry class.
 * POI suggestion inquiry.
 */
public class PoiSuggest {
	/**
	 * @~chinese
	 * @brief 错误类型
	 * @~english
	 * @brief Error types.
	 */
	public class Error {
		/** @~chinese 无错误 @~english No error. */
		public static final int none = 0;
		/** @~chinese 无结果 @~english No result. */
		public static final int noResult = 1;
		/** @~chinese HTTP错误 @~english HTTP error. */
		public static final int httpError = 2;
		/** @~chinese 超时 @~english Timeout. */
		public static final int timeout = 3;
		/** @~chinese 其他错误 @~english Other error. */
	    public static final int otherError = 4;
	    
	}
	
	/**
	 * Recursion depth levels, ordered from None (0) up to Three_stage (2).
	 */
	public class RelationDepth
	{
		/** @~chinese 不进行递归查询 @~english No recursive query. */
		public static final int None = 0;
		/** @~chinese 浅层递归 @~english Shallow recursive */
		public static final int Two_stage = 1;
		/** @~chinese 深层递归 @~english Deep recursive */
		public static final int Three_stage = 2;
	}
	
	/**
	 * Zero means there is no native object, either because nativeCreate returned 0 or because
	 * cleanUp has run. Every public method checks it before calling native code.
	 */
	private long mHandle = 0;
	private final static String TAG = "[PoiSuggest]";
	public PoiSuggest(){
		Logger.d(TAG, this + "[PoiSuggest] constructor");
		// If this returns 0, every later call only logs and returns its default value.
		mHandle = nativeCreate();
	}
	/**
	 * @~chinese
	 * @brief 本地清理
	 * @~english
	 * @brief Local cleansing.
	 */
	private void cleanUp() {
		// The guard and the reset below make cleanUp safe to call twice. The native object is
		// destroyed at most once, and later calls never reach a destroyed handle.
		if(mHandle != 0){
			Logger.e(TAG, this + "[PoiSuggest] cleanup");
			nativeDestroy(mHandle);
			mHandle = 0;
		}
	}
	
	/**
	 * @~chinese
	 * @brief 键词提示
	 * @param keyword 关键字
	 * @~english
	 * @brief Keyword prompt.
	 * @param keyword keywords.
	 */
	public void searchWithKeyword ( String keyword ){
		if(mHandle != 0){
			Logger.d(TAG, "[searchWithKeyword] the keyWord is " + keyword);
			// With no handle, no search starts, so the listener is never called for this keyword.
			nativeSearch(mHandle, keyword );
		}else{
			Logger.e(TAG, "[searchWithKeyword] Handle is null");
		}
	}
	
	/**
	 * @~chinese
	 * @brief 设置监听
	 * @param listener 参数为的@ref Listener对象
	 * @~english
	 * @brief Set listener.
	 * @param listener The parameter is @ref Listener object.
	 */
	public void setListener ( Listener listener ){
		if(mHandle != 0){
			// The listener lives only on the native side. Without a handle it is dropped, not
			// stored for later.
			nativeSetCallback(mHandle, listener );
		}else{
			Logger.e(TAG, "[setListener] Handle is null");
		}
	}

    /**
	 * @~chinese
     * @brief 获取错误代码

     * @return 错误代码，值为 @ref Error 中定义的任意一个值
	 * @~english
     * @brief Gets the error code.

     * @return Error code Constant defined in @ref Error.
	 */
	public int getError(){
		// This defaults to otherError, not none (0), so a missing native object reads as a
		// failure.
		int error = Error.otherError;
		if(mHandle != 0){
			error = nativeGetError(mHandle);
			Logger.d(TAG, "[getError] error is" + error);
		}else{
			Logger.e(TAG, "[getError] Handle is null");
		}
		return error;
	}
	
	/**
	 * @~chinese
     * @brief 获取错误信息

     * @return 错误信息字符串对象
	 * @~english
     * @brief Gets the error message.

     * @return String object of error message.
	 */
	public String getErrorInfo(){
		String errorInfo = null;
		if(mHandle != 0){
			errorInfo = nativeGetErrorInfo(mHandle);
			Logger.d(TAG, "[getErrorInfo] error info is " + errorInfo);
		}else{
			Logger.e(TAG, "[getErrorInfo] Handle is null");
		}
		return errorInfo;
	}

	/**
	 * @~chinese
     * @brief 取消查询
	 * @~english
     * @brief Cancels the query.
	 */
	public void cancelSearch(){
		if (mHandle != 0){
			Logger.d(TAG, "[cancelSearch] cancel this query");
			nativeCancel( mHandle);
		}else{
			Logger.e(TAG, "[cancelSearch] Handle is null");
		}
	}
	
	/**
	 * @~chinese
     * @brief 设置主机
	 * @param urlHost 远程主机字符串
	 * @~english
	 * @param urlHost The remote host string.
     * @brief Sets the host.
	 */
	public void setUrlHost( String urlHost ){
		if(mHandle != 0){
			Logger.d(TAG, "[setUrlHost] set Url Host to" + urlHost);
			nativeSetUrlHost(mHandle, urlHost );
		}else{
			Logger.d(TAG, "[setUrlHost] Handle is null");
		}
	}
	
	/**
	 * @~chinese
	 * @brief 获得主机URL
	 * @return 主机URL.
	 * @~english
	 * @brief Get host URL.
	 * @return Host URL.
	 */
	public String getUrlHost(){
		String urlHost = null;
		if(mHandle != 0){
			urlHost = nativeGetUrlHost(mHandle );
			Logger.d(8, TAG, "[getUrlHost] urlHost is" + urlHost);
		}else{
			Logger.e(TAG, "[getUrlHost] Handle is null");
		}
		return urlHost;
	}
	
	/**
	 * @~chinese
	 * @brief 设置每页显示POI数量
	 * @param pageSize 每页所显示POI数量
	 * @~english
	 * @brief Set the number of pages displayed POI.
	 * @param pageSize The number of pages POI displayed.
	 */
	public void setPageSize( int pageSize ) {
		if(mHandle != 0){
			Logger.d(8, TAG, "[setPageSize] pageSize is " + pageSize);
			nativeSetPageSize(mHandle, pageSize );
		}else{
			Logger.e(TAG, "[setPageSize] Handle is null");
		}
	}
	
	/**
	 * @~chinese
	 * @brief 获取每页显示POI数量
	 * @return PageSize每页所显示POI数量.
	 * @~english
	 * @brief Gets the number of pages displayed POI.
	 * @return PageSize of POI number of pages displayed.
	 */
	public int getPageSize(  ){
		// -1 separates "no native object" from any page size the native side could report.
		int pageSize = -1;
		if(mHandle != 0){
			pageSize = nativeGetPageSize(mHandle );
			Logger.d(8, TAG, "[getPageSize] pageSize is" + pageSize);
		}else{
			Logger.e(TAG, "[getPageSize] Handle is null");
		}
		return pageSize;
	}
	
	/**
	 * @~chinese
	 * @brief 获取查询返回的POI结果总条数
	 * @return 结果总数.
	 * @~english
	 * @brief Gets the total number of POI results returned query.
	 * @return The total number of results.
	 */
	public int getPoiItemNum(  ){
		// A missing handle returns 0, the same as a search with no results.
		int num = 0;
		if(mHandle != 0){
			num = nativeGetPoiItemNum(mHandle );
			Logger.d(TAG, "[getPoiItemNum] num is" + num);
		}else{
			Logger.e(TAG, "[getPoiItemNum] Handle is null");
		}
		return num;
	}

	/**
	 * @~chinese
	 * @brief 查询POI项
	 * @param index	POI项索引，从0开始
	 * @return 如果找到返回POI对象，否则返回null
	 * @~english
	 * @brief POI item query, 
	 * @param index POI item index to start from 0.
	 * @return If you find an object back POI, otherwise returns null.
	 */
	public PoiItem getPoiItemByIndex( int index )
	{
		// Null means either that there is no native object or that the index has no item, for
		// example index 5 when getPoiItemNum() is 3.
		PoiItem poiItem = null;
		if(mHandle != 0){
			poiItem = nativeGetPoiItemByIndex( mHandle, index);
			Logger.d(8, TAG, "[getPoiItemByIndex] index is " + index + ", item is " + poiItem);
		}else{
			Logger.d(TAG, "[getPoiItemByIndex] Handle is null");
		}
		return poiItem;
	}
	
	/**
	 * @~chinese
	 * @brief 设置城市
	 * @param city 需要设置的城市
	 * @~english
	 * @brief Set the city.
	 * @param city The city needs to be set to
	 */
	public void setCity(String city) {
		if(mHandle!=0){
			Logger.d(8, TAG, "[setCity] set city " + city);
			nativeSetCity(mHandle, city);
		}else{
			Logger.e(TAG, "[setCity] Handle is null");
		}
	}
	
	/**
	 * @~chinese
	 * @brief 获得城市
	 * @return 当前的城市
	 * @~english
	 * @brief Get the city.
	 * @return Current city.
	 */
	public String getCity() {
		String city = null;
		if (mHandle != 0){
			city = nativeGetCity(mHandle);
			Logger.d(8, TAG, "[getCity] get city " + city);
		}else{
			Logger.e(TAG, "[getCity] Handle is null");
		}
		return city;
		
	}
	
	/**
	 * @implements Object#finalize
	 */
	@Override
	protected void finalize() {
		Logger.d(TAG, "finalize");
    	// cleanUp is private, so finalization is the only path in this class that frees the native
    	// object.
    	cleanUp();
    	// Errors from Object.finalize are printed and swallowed, so cleanup never propagates an
    	// exception.
    	try {
			super.finalize();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	/**
	 * @~chinese
	 * @brief POI联想查询监听器接口
	 * @~english
	 * @brief POI suggested inquiry listener interface.
	 */
	public interface Listener {
		/**
		 * @~chinese
		 * @brief 获取返回结果
		 * @param returnNum 返回的POI个数
		 * @~english
		 * @brief Get result back.
		 * @param returnNum POI returned number.
		 */
		void onPoiSuggest( int returnNum );
	}
	/**
	 * @~chinese
	 * @brief 清除查询结果
	 * @~english
	 * @brief Clear query results.
	 */
	public void clearResult(){
		if(mHandle != 0){
			Logger.d(8, TAG, "[clearResult]");
			nativeClearResult(mHandle);
		}else{
			Logger.e(TAG, "[clearResult] Handle is null");
		}
	}

	// JNI
	private static native long  nativeCreate();
	private static native void  nativeDestroy( long handle );
	private static native void  nativeSearch(  long handle, String keyWord );
	private static native void  nativeSetCallback(  long handle, Listener listener);
	private static native int   nativeGetError(  long handle );
	private static native String nativeGetErrorInfo(  long handle );
	private static native void  nativeCancel( long handle );
	private static native void  nativeSetUrlHost(  long handle, String urlHost );
	private static native String nativeGetUrlHost(  long handle );
	private static native void  nativeSetPageSize(  long handle, int pageSize );
	private static native int   nativeGetPageSize(  long handle );
	private static native int   nativeGetPoiItemNum(  long handle );
	private static native PoiItem   nativeGetPoiItemByIndex(  long handle, int index );
	private static native void  nativeSetCity(long handle, String city);
	private static native String nativeGetCity(long handle);
	private static native void  nativeSetRelationDepth(long handle, int depth);
	private static native int   nativeGetRelationDepth(long handle );
	private static native void nativeClearResult(long handle);
}
