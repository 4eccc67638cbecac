package com.drabetro.database;

import android.app.Activity;
import android.content.Context;

import com.drabetro.model.ColumnItem;
import com.drabetro.model.FavoriteItem;
import com.drabetro.model.GalleryItem;
import com.drabetro.model.ListItem;
import com.drabetro.model.MessageItem;
import com.drabetro.model.NewsItem;
import com.drabetro.model.PageInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Static wrappers that open a fresh DAO, and with it a new DatabaseOpenHelper, on every call and
 * close it before returning. Most of them catch and print any exception, so callers get the empty
 * default list or false instead of an error.
 */
public class DbOperations {

	/**
	 * Unlike loadNewsList, this has no try block. A database exception reaches the caller, and the
	 * close call after the query is not reached.
	 */
	public static List<NewsItem> getNewsList(Activity paramActivity,
			int paramInt) {
		List<NewsItem> localList = new ArrayList<NewsItem>();
		NewsDao localNewsDao = new NewsDao(paramActivity);
		localList = localNewsDao.getNewsByCategory(paramInt);
		localNewsDao.close();
		return localList;
	}

	public static List<ColumnItem> getColumns(Activity paramActivity,
			int paramInt) {
		List<ColumnItem> localList = new ArrayList<ColumnItem>();
		ChannelDatabase localNewsDao = new ChannelDatabase(
				paramActivity);
		try {
			// Columns come back ordered by localsort ascending.
			localList = localNewsDao.getColumns("localsort asc",
					paramInt);
		} catch (Exception localException) {
			localException.printStackTrace();
		} finally {
			localNewsDao.close();
		}
		return localList;
	}
	/**
	 * Same as the Activity overload; any Context is enough to open the helper.
	 */
	public static List<ColumnItem> getColumns(Context paramActivity,
			int paramInt) {
		List<ColumnItem> localList = new ArrayList<ColumnItem>();
		ChannelDatabase localNewsDao = new ChannelDatabase(
				paramActivity);
		try {
			localList = localNewsDao.getColumns("localsort asc",
					paramInt);
		} catch (Exception localException) {
			localException.printStackTrace();
		} finally {
			localNewsDao.close();
		}
		return localList;
	}

	public static void updateColumnSort(Activity paramActivity,
			int paramInt1, int paramInt2) {
		ChannelDatabase localNewsDao = new ChannelDatabase(
				paramActivity);
		try {
			localNewsDao.updateColumnSort(paramInt1, paramInt2);
		} catch (Exception localException) {
			localException.printStackTrace();
		} finally {
			localNewsDao.close();
		}
	}

	public static List<GalleryItem> getOfflineList(Activity paramActivity,
			int paramInt) {
		List<GalleryItem> localList = new ArrayList<GalleryItem>();
		OfflineDao2 localOfflineDao = new OfflineDao2(paramActivity);
		try {
			localList = localOfflineDao.getOfflineList(paramInt);
		} catch (Exception localException) {
			localException.printStackTrace();
		} finally {
			localOfflineDao.close();
		}
		return localList;
	}

	public static void deleteOfflineList(Activity paramActivity, int paramInt) {
		OfflineDao2 localOfflineDao = new OfflineDao2(paramActivity);
		try {
			localOfflineDao.deleteOfflineList(paramInt);
		} catch (Exception localException) {
			localException.printStackTrace();
		} finally {
			localOfflineDao.close();
		}
	}

	public static void clearNewsList(Context paramContext, int paramInt) {
		NewsDao localNewsDao = new NewsDao(paramContext);
		try {
			localNewsDao.deleteNewsByCategory(paramInt);
		} catch (Exception localException) {
			localException.printStackTrace();
		} finally {
			localNewsDao.close();
		}
	}

	/**
	 * The delete runs before saveNews and outside its transaction. If saving throws, the category
	 * is left empty rather than keeping its old rows.
	 */
	public static void replaceNewsList(Context paramContext,
			List<ListItem> paramList, int paramInt, String paramString) {
		NewsDao localNewsDao = new NewsDao(paramContext);
		try {
			localNewsDao.deleteNewsByCategory(paramInt);
			localNewsDao.saveNews(paramList, paramInt, paramString);
		} catch (Exception localException) {
			localException.printStackTrace();
		} finally {
			localNewsDao.close();
		}
	}

	public static List<NewsItem> loadNewsList(Activity paramActivity,
			int paramInt) {
		NewsDao localNewsDao = new NewsDao(paramActivity);
		List<NewsItem> localList = new ArrayList<NewsItem>();
		try {
			localList = localNewsDao.getNewsByCategory(paramInt);
		} catch (Exception localException) {
			localException.printStackTrace();
		} finally {
			localNewsDao.close();
		}
		return localList;
	}

	public static void saveNewsList(Context context, List<ListItem> paramList,
			int paramInt,String paramString) {
		NewsDao localNewsDao = new NewsDao(context);
		try {
			localNewsDao.saveNews(paramList, paramInt,paramString);
		} catch (Exception localException) {
			localException.printStackTrace();
		} finally {
			localNewsDao.close();
		}
	}

	public static void saveOfflineList(Activity paramActivity,
			List<GalleryItem> paramList) {
		OfflineDao2 localOfflineDao = new OfflineDao2(paramActivity);
		try {
			localOfflineDao.saveOfflineList(paramList);
		} catch (Exception localException) {
			localException.printStackTrace();
		} finally {
			localOfflineDao.close();
		}
	}

	/**
	 * No try block here, so exceptions from the DAO reach the caller.
	 */
	public static PageInfo getGroupSingleByNote(Context paramActivity,
			int paramInt, String paramString) {
		PageInfo localPageInfo = new PageInfo();
		GroupSingleDao localGroupSingleDao = new GroupSingleDao(paramActivity);
		localPageInfo = localGroupSingleDao.getPageInfo(paramInt,
				paramString);
		localGroupSingleDao.close();
		return localPageInfo;
	}

	/**
	 * Sets id and note on the caller's PageInfo before writing, so the passed object is changed.
	 * It updates when a row for this id and note exists, and inserts otherwise.
	 */
	public static void saveGroupSingleByNote(Activity paramActivity,
			int paramInt, PageInfo paramPageInfo, String paramString) {
		paramPageInfo.setId(paramInt);
		paramPageInfo.setNote(paramString);
		GroupSingleDao localGroupSingleDao = new GroupSingleDao(paramActivity);
		if (localGroupSingleDao.hasPageInfo(paramInt, paramString))
			localGroupSingleDao.updatePageInfo(paramPageInfo);
		else
			localGroupSingleDao.insertPageInfo(paramPageInfo);
		localGroupSingleDao.close();
	}

	public static PageInfo getGroupSingle(Context paramActivity, int paramInt) {
		PageInfo localPageInfo = new PageInfo();
		GroupSingleDao localGroupSingleDao = new GroupSingleDao(paramActivity);
		localPageInfo = localGroupSingleDao.getPageInfo(paramInt);
		localGroupSingleDao.close();
		return localPageInfo;
	}

	public static void saveGroupSingle(Activity paramActivity, int paramInt,
			PageInfo paramPageInfo) {
		paramPageInfo.setId(paramInt);
		GroupSingleDao localGroupSingleDao = new GroupSingleDao(paramActivity);
		if (localGroupSingleDao.hasPageInfo(paramInt))
			localGroupSingleDao.updatePageInfo(paramPageInfo);
		else
			localGroupSingleDao.insertPageInfo(paramPageInfo);
		localGroupSingleDao.close();
	}

	/**
	 * Arguments go unchanged to FavoriteDao.queryFavoritesPage. A null or empty sort string falls
	 * back to "id desc" there.
	 */
	public static List<FavoriteItem> getFavorites(Activity paramActivity,
			int paramInt1, int paramInt2, String paramString) {
		FavoriteDao favoriteDao = new FavoriteDao(paramActivity);
		List<FavoriteItem> localList =new ArrayList<FavoriteItem>();
		try {
		    localList = favoriteDao.queryFavoritesPage(paramInt1,
					paramInt2, paramString);
		
		}catch(Exception e){
			e.printStackTrace();
		
		}finally{
			favoriteDao.close();
		}

		return localList;
	}
	

	public static List<MessageItem> getMessages(Context paramActivity,
			int paramInt1, int paramInt2) {
		MessageDao messageDao = new MessageDao(paramActivity);
		List<MessageItem> localList =new ArrayList<MessageItem>();
		try {
		    localList = messageDao.getMessagesPage(paramInt1,
					paramInt2);
		
		}catch(Exception e){
			e.printStackTrace();
		
		}finally{
			messageDao.close();
		}

		return localList;
	}
	
	/**
	 * Only checks whether a message with the same content id is already stored; it writes nothing.
	 * Returns false for content id 0 and on any error.
	 */
	public static boolean saveMessage(Context paramActivity,
			MessageItem msgItem) {
		boolean isSuccess = false;
		MessageDao messageDao = new MessageDao(paramActivity);
		try {
			isSuccess = messageDao.hasMessageByContent(msgItem.getContentId());
		
		}catch(Exception e){
			e.printStackTrace();
		
		}finally{
			messageDao.close();
		}

		return isSuccess;
	}
	/**
	 * Inserts only when no message with this content id exists, and leaves an existing row
	 * unchanged. A content id of 0 always inserts.
	 */
	public static void replaceMessage(Context paramActivity,MessageItem msgItem) {
		MessageDao messageDao = new MessageDao(paramActivity);
		try {
		    messageDao.addMessage (msgItem);
		
		}catch(Exception e){
			e.printStackTrace();
		
		}finally{
			messageDao.close();
		}
	}
	/**
	 * Updates every message row with this content id. Returns false when none exist or the update
	 * throws.
	 */
	public static boolean markMessageReadByContent(Context paramActivity,int isread,int contentId){
		boolean isSuccess = false;
		MessageDao messageDao = new MessageDao(paramActivity);
		try {
		    isSuccess = messageDao.markMessageReadByContent(isread,contentId);
		
		}catch(Exception e){
			e.printStackTrace();
		
		}finally{
			messageDao.close();
		}
		return isSuccess;
	}
	public static boolean markMessageReadById(Context paramActivity,int isread,int id){
		boolean isSuccess = false;
		MessageDao messageDao = new MessageDao(paramActivity);
		try {
		    isSuccess = messageDao.markMessageReadById(isread,id);
		
		}catch(Exception e){
			e.printStackTrace();
		
		}finally{
			messageDao.close();
		}
		return isSuccess;
	}
	
}
