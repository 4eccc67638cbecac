/*
 * Static entry points that each create a fresh DAO over the shared database file, make one or two
 * calls on it and close its helper. Most wrap the work in try/catch/finally, print any exception
 * and return the empty list or false they set up beforehand, so callers cannot tell an error from
 * no data. getNewsList and the four page-info methods have no try block, so their exceptions reach
 * the caller.
 */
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

public class DbOperations {

	/**
	 * Same query as loadNewsList, but any exception propagates instead of producing an empty list.
	 */
	public static List<NewsItem> getNewsList(Activity activity,
			int catid) {
		NewsDao newsDao = new NewsDao(activity);
		List<NewsItem> list = newsDao.getNewsByCategory(catid);
		newsDao.close();
		return list;
	}

	/**
	 * The Activity and Context overloads run identical code. Columns come back sorted by localsort
	 * ascending, and used is passed through unchanged. On an exception, the empty list created
	 * first is returned.
	 */
	public static List<ColumnItem> getColumns(Activity activity,
			int used) {
		List<ColumnItem> list = new ArrayList<ColumnItem>();
		ChannelDatabase channelDatabase = new ChannelDatabase(
				activity);
		try {
			list = channelDatabase.getColumns("localsort asc",
					used);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			channelDatabase.close();
		}
		return list;
	}
	public static List<ColumnItem> getColumns(Context context,
			int used) {
		List<ColumnItem> list = new ArrayList<ColumnItem>();
		ChannelDatabase channelDatabase = new ChannelDatabase(
				context);
		try {
			list = channelDatabase.getColumns("localsort asc",
					used);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			channelDatabase.close();
		}
		return list;
	}

	public static void updateColumnSort(Activity activity,
			int id, int localSort) {
		ChannelDatabase channelDatabase = new ChannelDatabase(
				activity);
		try {
			channelDatabase.updateColumnSort(id, localSort);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			channelDatabase.close();
		}
	}

	public static List<GalleryItem> getOfflineList(Activity activity,
			int catid) {
		List<GalleryItem> list = new ArrayList<GalleryItem>();
		SlideDao slideDao = new SlideDao(activity);
		try {
			list = slideDao.getOfflineList(catid);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			slideDao.close();
		}
		return list;
	}

	public static void deleteOfflineList(Activity activity, int catid) {
		SlideDao slideDao = new SlideDao(activity);
		try {
			slideDao.deleteOfflineList(catid);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			slideDao.close();
		}
	}

	public static void clearNewsList(Context context, int catid) {
		NewsDao newsDao = new NewsDao(context);
		try {
			newsDao.deleteNewsByCategory(catid);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			newsDao.close();
		}
	}

	/**
	 * The delete must come first: saveNews skips any item whose content id is already stored under
	 * catid, so without it old rows would keep their stale fields. The delete is its own statement
	 * outside saveNews's transaction, so if the batch insert rolls back, the category is left
	 * empty.
	 */
	public static void replaceNewsList(Context context,
			List<ListItem> items, int catid, String cateName) {
		NewsDao newsDao = new NewsDao(context);
		try {
			newsDao.deleteNewsByCategory(catid);
			newsDao.saveNews(items, catid, cateName);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			newsDao.close();
		}
	}

	public static List<NewsItem> loadNewsList(Activity activity,
			int catid) {
		NewsDao newsDao = new NewsDao(activity);
		List<NewsItem> list = new ArrayList<NewsItem>();
		try {
			list = newsDao.getNewsByCategory(catid);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			newsDao.close();
		}
		return list;
	}

	/**
	 * Appends to the category. Items already stored under catid, or with content id 0, are skipped
	 * by NewsDao.
	 */
	public static void saveNewsList(Context context, List<ListItem> items,
			int catid,String cateName) {
		NewsDao newsDao = new NewsDao(context);
		try {
			newsDao.saveNews(items, catid,cateName);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			newsDao.close();
		}
	}

	public static void saveOfflineList(Activity activity,
			List<GalleryItem> items) {
		SlideDao slideDao = new SlideDao(activity);
		try {
			slideDao.saveOfflineList(items);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			slideDao.close();
		}
	}

	public static PageInfo getGroupSingleByNote(Context context,
			int id, String note) {
		GroupSingleDao groupSingleDao = new GroupSingleDao(context);
		PageInfo pageInfo = groupSingleDao.getPageInfo(id,
				note);
		groupSingleDao.close();
		return pageInfo;
	}

	/**
	 * Writes id and note into the caller's PageInfo before saving, so the passed object is
	 * changed. The row is updated when hasPageInfo reports one for this id and note, and inserted
	 * otherwise.
	 */
	public static void saveGroupSingleByNote(Activity activity,
			int id, PageInfo pageInfo, String note) {
		pageInfo.setId(id);
		pageInfo.setNote(note);
		GroupSingleDao groupSingleDao = new GroupSingleDao(activity);
		if (groupSingleDao.hasPageInfo(id, note))
			groupSingleDao.updatePageInfo(pageInfo);
		else
			groupSingleDao.insertPageInfo(pageInfo);
		groupSingleDao.close();
	}

	public static PageInfo getGroupSingle(Context context, int id) {
		GroupSingleDao groupSingleDao = new GroupSingleDao(context);
		PageInfo pageInfo = groupSingleDao.getPageInfo(id);
		groupSingleDao.close();
		return pageInfo;
	}

	/**
	 * Same update-or-insert choice as saveGroupSingleByNote, keyed on id alone.
	 */
	public static void saveGroupSingle(Activity activity, int id,
			PageInfo pageInfo) {
		pageInfo.setId(id);
		GroupSingleDao groupSingleDao = new GroupSingleDao(activity);
		if (groupSingleDao.hasPageInfo(id))
			groupSingleDao.updatePageInfo(pageInfo);
		else
			groupSingleDao.insertPageInfo(pageInfo);
		groupSingleDao.close();
	}

	/**
	 * start is 1-based: FavoriteDao turns it into the row offset start - 1, so start 1 with count
	 * 20 gives the first 20 favorites.
	 */
	public static List<FavoriteItem> getFavorites(Activity activity,
			int start, int count, String sortOrder) {
		FavoriteDao favoriteDao = new FavoriteDao(activity);
		List<FavoriteItem> list =new ArrayList<FavoriteItem>();
		try {
		    list = favoriteDao.queryFavoritesPage(start,
					count, sortOrder);
		
		}catch(Exception e){
			e.printStackTrace();
		
		}finally{
			favoriteDao.close();
		}

		return list;
	}
	

	/**
	 * page is 1-based: page 3 with pageSize 10 returns messages 21 to 30, newest first.
	 */
	public static List<MessageItem> getMessages(Context context,
			int page, int pageSize) {
		MessageDao messageDao = new MessageDao(context);
		List<MessageItem> list =new ArrayList<MessageItem>();
		try {
		    list = messageDao.getMessagesPage(page,
					pageSize);
		
		}catch(Exception e){
			e.printStackTrace();
		
		}finally{
			messageDao.close();
		}

		return list;
	}
	
	/**
	 * Only queries and writes nothing. The result is true when a message with this content id is
	 * already stored. It is false when none is, when the content id is 0, or on error.
	 */
	public static boolean saveMessage(Context context,
			MessageItem msgItem) {
		boolean isSuccess = false;
		MessageDao messageDao = new MessageDao(context);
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
	 * addMessage inserts only when no row has the same content id (or the id is 0), so an existing
	 * message is left unchanged. Its boolean result is discarded here.
	 */
	public static void replaceMessage(Context context,MessageItem msgItem) {
		MessageDao messageDao = new MessageDao(context);
		try {
		    messageDao.addMessage (msgItem);
		
		}catch(Exception e){
			e.printStackTrace();
		
		}finally{
			messageDao.close();
		}
	}
	/**
	 * True only when a row with this content id existed and the update ran without an
	 * SQLException. Every row with that content id gets the new isread value.
	 */
	public static boolean markMessageReadByContent(Context context,int isread,int contentId){
		boolean isSuccess = false;
		MessageDao messageDao = new MessageDao(context);
		try {
		    isSuccess = messageDao.markMessageReadByContent(isread,contentId);
		
		}catch(Exception e){
			e.printStackTrace();
		
		}finally{
			messageDao.close();
		}
		return isSuccess;
	}
	public static boolean markMessageReadById(Context context,int isread,int id){
		boolean isSuccess = false;
		MessageDao messageDao = new MessageDao(context);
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
