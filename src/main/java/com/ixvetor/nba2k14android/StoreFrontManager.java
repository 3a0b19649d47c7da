/*
 * Downloads a storefront catalogue into a folder on external storage and keeps it there for reuse:
 * a version file, a store XML, a headline image, one icon per game item and a recommendation
 * image. The work is a chain of steps. Each Download method starts one SimpleHttpDownloadThread
 * and records its step in mDownloadState. When the thread reports back through StoreFrontHandler,
 * Update reads that state and calls the matching Update method, which parses what arrived and
 * starts the next download. Progress is a weighted count over the same steps. A success marker
 * file decides whether the cached store XML can be reused on a later run.
 */
package com.ixvetor.nba2k14android;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class StoreFrontManager {
	/**
	 * Receives the download thread's result codes and sends each one to the shared manager. Codes
	 * it does not list are ignored, so they leave the state unchanged.
	 */
	public static class StoreFrontHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
            switch (msg.what) {
            case SimpleHttpDownloadThread.Msg_connectionError:
            	{
            		StoreFrontManager.instance().HandleConnectionError();
            	}
            	break;
            // A finished download moves the chain forward; the current step is taken from
            // mDownloadState, not from the message.
            case SimpleHttpDownloadThread.Msg_finished:
            	{
            		StoreFrontManager.instance().Update();
            	}
            	break;
            case SimpleHttpDownloadThread.Msg_fileCourrpt:
            	{
            		StoreFrontManager.instance().HandleCourrptError();
            	}
            	break;
            case SimpleHttpDownloadThread.Msg_userCancel:
        		{
        			StoreFrontManager.instance().HandleUserCancel();
        		}
        		break;
            }
		}
	}
	
	/**
	 * Values 1 to 5 are the download steps in the order they run, and 6 marks the end. The two
	 * negative values are the states GetProgress reports as 0.
	 */
	public static final int State_none = 0;
	public static final int State_downloadFuseXML = 1;
	public static final int State_downloadStoreXML = 2;
	public static final int State_downloadHead = 3;
	public static final int State_downloadGameItem = 4;
	public static final int State_downloadGameRecommendation = 5;
	public static final int State_finished = 6;
	public static final int State_connectionError = -1001;
	public static final int State_fileCourrpt = -1002;
	/**
	 * Progress weights: the headline counts as 25 units, the recommendation as 12 and each game
	 * icon as 1. For example, a store with 3 game items gives a total of 25 + 3 + 12 = 40.
	 */
	public static final int HeadPicWeight = 25;
	public static final int RecommendationPicWeight = 12;
	public static final int GameItemIconWeight = 1;
	private StoreFrontHandler mHandler = null;
	/**
	 * The head's clickable rectangle, filled from the four comma-separated numbers in the
	 * responseArea element.
	 */
	private int mResponseAreaX;
	private int mResponseAreaY;
	private int mResponseAreaWidth;
	private int mResponseAreaHeight;
	/**
	 * Set true on success and also on an error or a cancel; mDownloadState tells these cases
	 * apart.
	 */
	private boolean mIsDownloadFinished;
	/**
	 * Weighted units completed so far. It is compared against mTotalDownloadItems, which
	 * ParseStoreFrontXML builds up.
	 */
	private int mCurrentDownloadItems;
	private int mTotalDownloadItems;
	private float mDownloadProgress;
	private int mDownloadState;
	private String mHeadPath;
	private String mFUSEXMLPath;
	private String mStoreFrontXMLPath;
	private String mSavePath;
	private String mStoreFrontURL;
	private String mSuccessFilePath;
	private String mHeadURL;
	private String mHeadLink;
	private String mFuseURL;
	/**
	 * A version of -1 means unknown or missing. HasNewStores treats this as older than any
	 * positive remote version.
	 */
	private int mLocalVersion;
	private int mRemoteVersion;
	private String mRecommendationPath;
	private String mRecommendationURL;
	private String mRecommendationLink;
	private int mTotalGameitems;
	private List<StoreFrontGameItem> mGameItems;
	private String mGameItemsPath;
	private SimpleHttpDownloadThread mDownloadThread;
	/**
	 * Index in mGameItems of the icon currently downloading, or the one just finished.
	 */
	private int mCurrentDownloadGameItem;
	
	/**
	 * Leaves the paths null. Init must run before use, which instance() does.
	 */
	public StoreFrontManager() {
		mIsDownloadFinished = false;
		mHandler = null;
		mFUSEXMLPath = null;
		mStoreFrontXMLPath = null;
		mSavePath = null;
		mStoreFrontURL = null;
		mHeadURL = null;
		mFuseURL = null;
		mLocalVersion = -1;
		mRemoteVersion = -1;
		mTotalGameitems = 0;
		mDownloadState = State_none;
	}
	private static StoreFrontManager mInstance = null;
	/**
	 * Builds and initializes the single manager on first use. The handler and all outside callers
	 * share its state.
	 */
	public static StoreFrontManager instance() {
		if (mInstance == null) {
			mInstance = new StoreFrontManager();
			mInstance.Init();
		}
		return mInstance;
	}
	
	/**
	 * The file names below are relative and are always joined to mSavePath. The handler is read
	 * from MainActivity only once, here, so a later change to MainActivity.mStoreHandler is not
	 * picked up.
	 */
	public void Init() {
		mStoreFrontXMLPath = "StoreFront.xml";
		mFUSEXMLPath = "Fuse.xml";
		mHeadPath = "Head/headline.png";
		mRecommendationPath = "Recommendation/recommendation.png";
		mSuccessFilePath = "downloadSuccess";
		mFuseURL = "http://downloads.storefront.example/mobile/ipad/Fuse.xml";
		mSavePath = Environment.getExternalStorageDirectory().toString() + "/NBA2K14/StoreFront/";
		mGameItems = new ArrayList<StoreFrontGameItem>();
		mHandler = MainActivity.mStoreHandler;
		// Creates the save folder ahead of time so the first download has somewhere to write. The
		// result of mkdirs is not checked.
		File fp = new File(mSavePath);
		if (!fp.exists()) {
			fp.mkdirs();
		}
	}
	
	/**
	 * Opens the link in whatever app handles ACTION_VIEW for that URI, started from the main
	 * activity.
	 */
	public void EnterBrowser(String url) {
		Uri uri = Uri.parse(url);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		MainActivity.GetInstance().startActivity(intent);
	}
	
	public String GetExternSavePath() {
		return mSavePath;
	}
	
	/**
	 * Only interrupts the running thread. The state changes only if a message such as
	 * Msg_userCancel later arrives through the handler.
	 */
	public void Cancel() {
		if (mDownloadThread != null) {
			mDownloadThread.interrupt();
		}
	}
	
	/**
	 * Reads the remote version from the first Version element and the store XML address from the
	 * first XMLURL element. A version that is not a number becomes -1. Parser or I/O failures
	 * leave both fields as they were, for example " 7 " parses as 7 after trimming.
	 */
	private void ParseFuseXML() {
		DocumentBuilderFactory factory 
        = DocumentBuilderFactory.newInstance();
		factory.setExpandEntityReferences(false);
		
		try {   
	        DocumentBuilder builder   
	            = factory.newDocumentBuilder();
	        
	        Document doc = builder.parse(new File(mSavePath + mFUSEXMLPath));
	        
	        Element root = doc.getDocumentElement();  
	        NodeList VersionNode =    
	            root.getElementsByTagName("Version");
	        if (VersionNode.getLength() > 0) {
	        	Element VersionItem = (Element)VersionNode.item(0);
	        	mRemoteVersion = Integer.parseInt(VersionItem.getTextContent().trim());
	        } else {
	        	mRemoteVersion = -1;
	        }
	        
	        NodeList UrlNode = root.getElementsByTagName("XMLURL");
	        if (UrlNode.getLength() > 0) {
	        	Element UrlItem = (Element)UrlNode.item(0);
	        	mStoreFrontURL = UrlItem.getFirstChild().getNodeValue();
	        } else {
	        	mStoreFrontURL = null;
	        }
		}catch (ParserConfigurationException pce) {
			pce.printStackTrace();
		} catch (NumberFormatException e) {
			mRemoteVersion = -1;
		} catch (IOException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The cached copy counts only if both StoreFront.xml and the success marker exist. Otherwise
	 * the version is -1, which forces a fresh download whenever the remote version is positive.
	 */
	private void ParseLocalVersion() {
		// 检查本地storefront 是否存在
		File xmlFile = new File(mSavePath + mStoreFrontXMLPath);
		if (!xmlFile.exists() || !new File(mSavePath + mSuccessFilePath).exists()) {
			mLocalVersion = -1;
		} else {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setExpandEntityReferences(false);
			try {   
		        DocumentBuilder builder   
		            = factory.newDocumentBuilder();
		        Document doc = builder.parse(xmlFile);
		        Element root = doc.getDocumentElement();  
		        NodeList VersionNode =    
		            root.getElementsByTagName("Version");
		        if (VersionNode.getLength() > 0) {
		        	Element VersionItem = (Element)VersionNode.item(0);
		        	mLocalVersion = Integer.parseInt(VersionItem.getTextContent().trim());
		        } else {
		        	mLocalVersion = -1;
		        }
			}catch (ParserConfigurationException pce) {
			} catch (NumberFormatException e) {
				mLocalVersion = -1;
			} catch (IOException e) {
			} catch (SAXException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Looks only at the root's direct children named Head, GameItems and Recommendation. It
	 * appends to mGameItems and adds weights to mTotalDownloadItems without resetting them, so
	 * EnterFrontStore has to clear them first or items are counted twice.
	 */
	private void ParseStoreFrontXML() {
		File xmlFile = new File(mSavePath + mStoreFrontXMLPath);
		DocumentBuilderFactory factory 
        = DocumentBuilderFactory.newInstance();
		factory.setExpandEntityReferences(false);
		try {   
	        DocumentBuilder builder   
	            = factory.newDocumentBuilder();
	        Document doc = builder.parse(xmlFile);
	        Element root = doc.getDocumentElement();  
	        
	        NodeList nodeList = root.getChildNodes();
	        if(nodeList != null) {
	            int length = nodeList.getLength();  
	            for(int i=0; i<length; i++) {
	                Node node = nodeList.item(i);
	                if (node.getNodeName().equals("Head")) {
	                	Node childNode = node.getFirstChild();
	                	while(childNode != null) {
	                		if (childNode.getNodeName().equals("HeadlinePic")) {
	                			mHeadURL = childNode.getFirstChild().getNodeValue();
	                		} else if (childNode.getNodeName().equals("link")) {
	                			mHeadLink = childNode.getFirstChild().getNodeValue();
	                		} else if (childNode.getNodeName().equals("responseArea")) {
	                			String response = childNode.getFirstChild().getNodeValue();
	                			Scanner scan = new Scanner(response);
	                			// The delimiter is a comma followed by optional whitespace, so
	                			// "10, 20,300, 40" gives x=10, y=20, width=300, height=40.
	                			scan.useDelimiter("\\,\\s*");
	                			mResponseAreaX = scan.nextInt();
	                			mResponseAreaY = scan.nextInt();
	                			mResponseAreaWidth = scan.nextInt();
	                			mResponseAreaHeight = scan.nextInt();
	                			scan.close();
	                		}
	                		childNode = childNode.getNextSibling();
	                	}
	                	// The headline weight is added once for each Head element found.
	                	mTotalDownloadItems += HeadPicWeight;
	                } else if (node.getNodeName().equals("GameItems")) {
	                	Node firstGameItem = node.getFirstChild();
	                	while (firstGameItem != null) {
		                	// Each element child of GameItems is one item, and its tag name
		                	// becomes mName. Whitespace text nodes between items are skipped.
		                	if (firstGameItem.getNodeType() == Node.ELEMENT_NODE) {
		                		StoreFrontGameItem gameItem = new StoreFrontGameItem();
			                	String name = firstGameItem.getNodeName();
			                	gameItem.mName = name;
			                	
			                	NodeList itemList = firstGameItem.getChildNodes();
			                	for (int j = 0 ;j < itemList.getLength() ; ++j) {
			                		Node item = itemList.item(j);
			                		if (item.getNodeName().equals("icon")) {
			                			gameItem.mIconURL = item.getFirstChild().getNodeValue();
			                		} else if (item.getNodeName().equals("title")) {
			                			gameItem.mTitle = item.getFirstChild().getNodeValue();
			                		} else if (item.getNodeName().equals("intro")) {
			                			gameItem.mIntro = item.getFirstChild().getNodeValue();
			                		} else if (item.getNodeName().equals("price")) {
			                			gameItem.mPrice = item.getFirstChild().getNodeValue();
			                		} else if (item.getNodeName().equals("link")) {
			                			gameItem.mLink = item.getFirstChild().getNodeValue();
			                		} else if (item.getNodeName().equals("category")) {
			                			gameItem.mCategory = item.getFirstChild().getNodeValue();
			                		}
			                	}
			                	// Every icon goes under GameItems/. SetupDownloadInfo runs only
			                	// after all fields are set, and DownloadGameItem and
			                	// GetGameItemPathByIndex later read the resulting mInfo.
			                	gameItem.mDestPath = mSavePath + "GameItems/";
			                	gameItem.SetupDownloadInfo();
			                	mGameItems.add(gameItem);
			                	++mTotalGameitems;
			                	mTotalDownloadItems += GameItemIconWeight;
		                	}
		                	firstGameItem = firstGameItem.getNextSibling();
	                	}
	                } else if (node.getNodeName().equals("Recommendation")) {
	                	Node childNode = node.getFirstChild();
	                	while (childNode != null) {
	                		if (childNode.getNodeName().equals("icon")) {
	                			mRecommendationURL = childNode.getFirstChild().getNodeValue();
	                		} else if (childNode.getNodeName().equals("link")) {
	                			mRecommendationLink = childNode.getFirstChild().getNodeValue();
	                		}
	                		childNode = childNode.getNextSibling();
	                	}
	                	mTotalDownloadItems += RecommendationPicWeight;
	                }
	            }
	        }
		} catch (ParserConfigurationException e) {
		} catch (IOException e) {
		} catch (SAXException e) {
			e.printStackTrace();
		}
	}

	
	/**
	 * Returns true only when the remote version is positive and higher than the local one. For
	 * example, remote 5 with local -1 gives true, remote 5 with local 5 gives false, and a remote
	 * of -1 always gives false.
	 */
	private boolean HasNewStores() {
		ParseFuseXML();
		ParseLocalVersion();
		if (mRemoteVersion > 0 && mRemoteVersion > mLocalVersion) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Resets every counter and the item list before the chain starts, because parsing adds to them
	 * rather than replacing them.
	 */
	public void EnterFrontStore() {
		mTotalDownloadItems = 0;
		mCurrentDownloadItems = 0;
		mDownloadProgress = 0.0f;
		mIsDownloadFinished = false;
		mTotalGameitems = 0;
		mGameItems.clear();
		mCurrentDownloadGameItem = 0;
		DownloadFuseXML();
	}
	
	// 下载Fuse文件
	public void DownloadFuseXML() {
		// The Fuse file is always downloaded, even when a cached store exists, because it carries
		// the version used for comparison.
		SimpleDownloadInfo info = new SimpleDownloadInfo();
		info.mDestFile = mSavePath + mFUSEXMLPath;
		info.mUrl = mFuseURL;
		info.mUserAgent = "Android";
		info.mDestPath = mSavePath;
		mDownloadThread = new SimpleHttpDownloadThread();
		mDownloadThread.SetDownloadInfo(info, mHandler);
		mDownloadThread.start();
		mDownloadState = State_downloadFuseXML;
	}
	
	// 下载Storefront xml 文件
	public void DownloadStoreXML() {
		// Deletes the marker before the XML is overwritten. If the run stops partway, the next run
		// sees local version -1 and downloads everything again.
		new File(mSavePath + mSuccessFilePath).delete();
		SimpleDownloadInfo info = new SimpleDownloadInfo();
		info.mDestFile = mSavePath + mStoreFrontXMLPath;
		info.mUrl = mStoreFrontURL;
		info.mUserAgent = "Android";
		info.mDestPath = mSavePath;
		mDownloadThread = new SimpleHttpDownloadThread();
		mDownloadThread.SetDownloadInfo(info, mHandler);
		mDownloadThread.start();
		mDownloadState = State_downloadStoreXML;
	}
	
	// 下载header pic
	public void DownloadHeadPicture() {
		// The headline goes into its own Head subfolder, which is passed as the destination
		// folder.
		SimpleDownloadInfo info = new SimpleDownloadInfo();
		info.mDestFile = mSavePath + mHeadPath;
		info.mDestPath = mSavePath + "Head";
		info.mUrl = mHeadURL;
		info.mUserAgent = "Android";
		mDownloadThread = new SimpleHttpDownloadThread();
		mDownloadThread.SetDownloadInfo(info, mHandler);
		mDownloadThread.start();
		mDownloadState = State_downloadHead;
	}
	
	public void DownloadGameItem() {
		// Uses mCurrentDownloadGameItem as the index, so callers must have checked that items
		// exist. UpdateHeadPicture does this through mTotalGameitems.
		StoreFrontGameItem gameItem = mGameItems.get(mCurrentDownloadGameItem); 
		mDownloadThread = new SimpleHttpDownloadThread();
		mDownloadThread.SetDownloadInfo(gameItem.mInfo, mHandler);
		mDownloadThread.start();
		mDownloadState = State_downloadGameItem;
	}
	
	public void DownloadRecommendation() {
		SimpleDownloadInfo info = new SimpleDownloadInfo();
		info.mDestFile = mSavePath + mRecommendationPath;
		info.mUrl = mRecommendationURL;
		info.mUserAgent = "Android";
		info.mDestPath = mSavePath + "Recommendation";
		mDownloadThread = new SimpleHttpDownloadThread();
		mDownloadThread.SetDownloadInfo(info, mHandler);
		mDownloadThread.start();
		mDownloadState = State_downloadGameRecommendation;
	}
	
	// 获取进度
	public float GetProgress() {
		// Error states return 0 even though mIsDownloadFinished is true, because this check comes
		// first. Otherwise the value is units done over units total; with the 40-unit example,
		// right after the headline it is 25/40 = 0.625.
		int state = GetDownloadState();
		if (state == State_connectionError || state == State_fileCourrpt) {
			return 0.0f;
		} else if (mIsDownloadFinished) {
			return 1.0f;
		} else {
			if (mTotalDownloadItems > 0) {
				mDownloadProgress = (float) mCurrentDownloadItems / mTotalDownloadItems; 
				return mDownloadProgress;
			} else {
				return 0.0f;
			}
		}
	}
	
	// download is finished or not
	public boolean IsDownloadFinished() {
		return mIsDownloadFinished;
	}
	
	public String GetHeadPicPath() {
		return mSavePath + mHeadPath;
	}
	
	public String GetHeadLink() {
		return mHeadLink;
	}
	
	public int GetHeadResponseX() {
		return mResponseAreaX;
	}
	public int GetHeadResponseY() {
		return mResponseAreaY;
	}
	public int GetHeadResponseWidth() {
		return mResponseAreaWidth;
	}
	public int GetHeadResponseHeight() {
		return mResponseAreaHeight;
	}
	
	public int GetGameItemNum() {
		return mTotalGameitems;
	}
	
	/**
	 * Indexes at or past the count return an empty string. A negative index reaches List.get and
	 * throws IndexOutOfBoundsException. The same guard applies to the getters below.
	 */
	public String GetGameItemPathByIndex(int index) {
		if (index >= mTotalGameitems) {
			return "";
		} else {
			StoreFrontGameItem gameItem = mGameItems.get(index);
			return gameItem.mInfo.mDestFile;
		}
	}
	
	public String GetGameItemLinkByIndex(int index) {
		if (index >= mTotalGameitems) {
			return "";
		} else {
			StoreFrontGameItem gameItem = mGameItems.get(index);
			return gameItem.mLink;
		}
	}
	
	public String GetGameItemIntroByIndex(int index) {
		if (index >= mTotalGameitems) {
			return "";
		} else {
			StoreFrontGameItem gameItem = mGameItems.get(index);
			return gameItem.mIntro;
		}
	}
	
	public String GetGameItemPriceByIndex(int index) {
		if (index >= mTotalGameitems) {
			return "";
		} else {
			StoreFrontGameItem gameItem = mGameItems.get(index);
			return gameItem.mPrice;
		}
	}
	
	public String GetGameItemNameByIndex(int index) {
		if (index >= mTotalGameitems) {
			return "";
		} else {
			StoreFrontGameItem gameItem = mGameItems.get(index);
			return gameItem.mName;
		}
	}
	
	public String GetGameItemTitleByIndex(int index) {
		if (index >= mTotalGameitems) {
			return "";
		} else {
			StoreFrontGameItem gameItem = mGameItems.get(index);
			return gameItem.mTitle;
		}
	}
	
	public String GetGameItemCategoryByIndex(int index) {
		if (index >= mTotalGameitems) {
			return "";
		} else {
			StoreFrontGameItem gameItem = mGameItems.get(index);
			return gameItem.mCategory;
		}
	}
	
	public String GetRecommendationPath() {
		return mSavePath + mRecommendationPath;
	}
	
	public String GetRecommendationLink() {
		return mRecommendationLink;
	}
	
	// 当前下载状态
	public int GetDownloadState() {
		return mDownloadState;
	}
	
	/**
	 * Last step: marks the run finished and creates the success marker, which lets later runs
	 * reuse the cached XML. If the marker cannot be created the error is ignored, and the next run
	 * downloads again.
	 */
	public void UpdateRecommendation() {
		mCurrentDownloadItems += RecommendationPicWeight;
		mDownloadState = State_finished;
		mIsDownloadFinished = true;
		mDownloadProgress = 1.0f;
		try {
			new File(mSavePath + mSuccessFilePath).createNewFile();
		} catch (IOException e) {
		}
	}
	
	public void UpdateGameItem() {
		// Moves to the next icon until the last index is reached, then goes to the recommendation.
		// With 3 items, finishing index 0 starts 1, finishing 1 starts 2, and finishing 2 starts
		// the recommendation without advancing the unit count.
		if (mCurrentDownloadGameItem < mTotalGameitems - 1) {
			++mCurrentDownloadItems;
			++mCurrentDownloadGameItem;
			DownloadGameItem();
		} else {
			DownloadRecommendation();
		}
	}
	
	public void UpdateHeadPicture() {
		// Credits the headline's 25 units, then skips straight to the recommendation if the store
		// lists no game items.
		mCurrentDownloadItems += HeadPicWeight;
		if (mTotalGameitems > 0) {
			DownloadGameItem();
		} else {
			DownloadRecommendation();
		}
	}
	
	public void UpdateFuseXML() {
		// When nothing newer exists, the cached XML is parsed and the run ends with no image
		// downloads. This relies on the images from an earlier successful run still being at their
		// paths.
		if (HasNewStores()) {
			DownloadStoreXML();
		} else {
			// 沿用旧版本
			ParseStoreFrontXML();
			mDownloadState = State_finished;
			mIsDownloadFinished = true;
			mDownloadProgress = 1.0f;
		}
	}
	
	public void UpdateStoreXML() {
		// Parsing has to come before the headline download, because it fills mHeadURL, the item
		// list and the weight totals.
		ParseStoreFrontXML();
		DownloadHeadPicture();
	}
	
	// 下载完成后进入下一步
	public void Update() {
		// Dispatches on the step set by the last Download call. The recommendation case falls
		// through into default, which only breaks. Error, none and finished states do nothing.
		switch (GetDownloadState()) {
		case State_downloadFuseXML:
			UpdateFuseXML();
			break;
		case State_downloadStoreXML:
			UpdateStoreXML();
			break;
		case State_downloadHead:
			UpdateHeadPicture();
			break;
		case State_downloadGameItem:
			UpdateGameItem();
			break;
		case State_downloadGameRecommendation:
			UpdateRecommendation();
		default:
			break;
		}
	}
	
	// 下载出错 连接不到服务器
	public void HandleConnectionError() {
		// Marks the run as finished so code polling IsDownloadFinished stops waiting. GetProgress
		// reports 0 in this state.
		mDownloadState = State_connectionError;
		mIsDownloadFinished = true;
	}
	
	// 下载出错 文件出错
	public void HandleCourrptError() {
		// Same handling as a connection error, with a separate code so callers can tell the two
		// apart.
		mDownloadState = State_fileCourrpt;
		mIsDownloadFinished = true;
	}
	
	// 用户取消下载
	public void HandleUserCancel() {
		// Returns to State_none with the finished flag set. Since State_none is not an error
		// state, GetProgress then returns 1.0.
		mDownloadState = State_none;
		mIsDownloadFinished = true;
	}
}
