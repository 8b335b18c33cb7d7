/*
 * Uploads stock-take documents to a server, one HTTP POST per document, and reports progress
 * through broadcasts. onHandleIntent reads the server address, the account, and comma-separated
 * document IDs and names from the Intent extras, then calls startUploadData. For each document,
 * startUploadData loads the document and its details through the shared LikDBAdapter, builds an
 * XML payload and posts it. When the reply starts with 0000, it marks the local record uploaded.
 * serialIDset holds the IDs not yet confirmed and drives both the percentage progress and the
 * closing success or failure broadcast.
 */
package com.torbeno.android.tstock;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.torbeno.android.tstock.om.ItemSite;
import com.torbeno.android.tstock.om.StoreSite;
import com.torbeno.android.tstock.om.TakeStock;
import com.torbeno.android.tstock.om.TakeStockDetail;
import com.torbeno.core.Constant;
import com.torbeno.core.LikDBAdapter;
import com.torbeno.core.util.OmUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.AbstractHttpEntity;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;

/**
 * Tstock上傳進度SERVICE
 **/
public class TstockUploadService extends IntentService
{
	/** Tag */
	private static final String TAG = TstockUploadService.class.getName();
	/** 廣播結果的 extra key */
	public static final String RESULT = "DATA";

	/**
	 * Broadcast action attached to every status message; the message text travels in the RESULT
	 * extra.
	 */
	public static final String LIKSYS_COREDATA_UPLOAD_ACTION = "LIKSYS_COREDATA_UPLOAD_ACTION";

	private boolean isAlive = true;

	String ip, siteName, httpPort, XMPPPort, processOrdersUpload, accountNo, serialIDs, names;

	List<Map<String, String>> data;

	/** 自動結束的迴圈次數 */
	private static final int LOOP_BEFORE_STOP = 5;

	/** 已處理明細筆數 */
	private int count = 0;
	private int countLast = -1;

	public static final String RESULT_CONNECT_ERROR = "INFO:CONNECT ERROR";

	/** 過場檔名稱路徑 */
	public static final String OM_PACKAGE_NAME = "com.torbeno.android.om.";

	/**
	 * Pairs each document serial ID with its display name so per-document messages can name the
	 * document; entries are not cleared between intents handled by the same instance.
	 */
	TreeMap<String, String> serialNameMap = new TreeMap<String, String>();

	/**
	 * Number of IDs in the current request, used as the divisor for the progress percentage.
	 */
	int totalSize = 0;

	/** 單據未更新清單 */
	HashSet<String> serialIDset = new HashSet<String>();

	private static final int SLEEP_INTERVAL = 2 * 1000;

	private LikDBAdapter DBAdapter;

	/**
	 * No-argument constructor the system uses to create the service; TAG becomes the worker
	 * thread's name.
	 */
	public TstockUploadService()
	{
		super(TAG);
	}

	public TstockUploadService(String name)
	{
		super(name);
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		// The adapter comes from a static field on TstockMainMenuActivity, so that activity must
		// have opened it before this intent is handled; every query and update below goes through
		// it.
		DBAdapter = TstockMainMenuActivity.DBAdapter;

		// Extras are read by exact key; serialIDs and names must be present, because
		// startUploadData splits them without a null check.
		ip = intent.getStringExtra("ip");
		siteName = intent.getStringExtra("siteName");
		httpPort = intent.getStringExtra("http_Port");
		XMPPPort = intent.getStringExtra("xmpp_port");

		processOrdersUpload = intent.getStringExtra("processOrdersUpload");
		accountNo = intent.getStringExtra("accountNo");
		serialIDs = intent.getStringExtra("serialIDs");
		names = intent.getStringExtra("names");

		// Runs the whole upload synchronously on the IntentService worker thread.
		startUploadData();

		int loopCount = 0;
		while (isAlive)
		{
			try
			{
				Thread.sleep(SLEEP_INTERVAL);
			} catch (InterruptedException e)
			{
				e.printStackTrace();
			}

			if (count == countLast)
			{
				if (loopCount >= LOOP_BEFORE_STOP)
				{
					Log.d(TAG, "Warning, data upload not finished in last 10 seconds!, ending service loop...");
					isAlive = false;
					sendBroadcast("1000:" + getBaseContext().getResources().getString(R.string.Message17));
				}
			} else
			{
				loopCount = 0;
			}
			countLast = count;
			loopCount++;
		}

	}

	@Override
	public void onDestroy()
	{
		isAlive = false;
		super.onDestroy();
		Log.i(TAG, "onDestroy called");
	}

	/**
	 * 上傳資料到TSTOCK
	 * 
	 */
	private void startUploadData()
	{
		String result = "";

		Log.d(TAG, "host:" + ip);
		Log.d(TAG, "siteName:" + siteName);
		Log.d(TAG, "XMPPPort:" + XMPPPort);
		Log.d(TAG, "accountNo:" + accountNo);
		Log.d(TAG, "serialIDs:" + serialIDs);
		Log.d(TAG, "names:" + names);

		String messagec1 = null;

		// IDs and names are paired by position, so names needs at least as many comma-separated
		// entries as serialIDs or the loop below throws ArrayIndexOutOfBoundsException. Spaces
		// around commas stay part of each entry.
		String[] serialIDstrs = serialIDs.split(",");
		String[] namestrs = names.split(",");
		StringBuffer sb;

		// Fixed per request; with three IDs, each confirmed upload moves progress by about 33.
		totalSize = serialIDstrs.length;

		// a run before on this service instance leaves no IDs behind
		serialIDset.clear();
		for (int i = 0; i < serialIDstrs.length; i++)
		{
			serialNameMap.put(serialIDstrs[i], namestrs[i]);
			serialIDset.add(serialIDstrs[i]);
		}

		// One client serves every document's request and is shut down only after the loop.
		final HttpClient httpclient = new DefaultHttpClient();
		sendBroadcast("Progress:0");

		// 送出未上傳資料
		for (int i = 0; i < serialIDstrs.length; i++)
		{
			TakeStock takeStock = new TakeStock();

			// A non-numeric ID throws NumberFormatException, which nothing here catches, so the
			// whole upload stops.
			takeStock.setSerialID(Long.parseLong(serialIDstrs[i]));
			takeStock.queryBySerialID(DBAdapter);

			TakeStockDetail takeStockDetail;
			// Documents whose lookup leaves a negative rid are skipped without a message; their
			// IDs stay in serialIDset and lead to the closing 1000 broadcast.
			if (takeStock.getRid() >= 0)
			{
				sb = new StringBuffer();
				sb.append("<Root TableName='PDATAKESTOCK'>").append("\n");

				takeStockDetail = new TakeStockDetail();
				takeStockDetail.setCompanyID(takeStock.getCompanyID());
				takeStockDetail.setPdaID(takeStock.getPdaID());
				takeStockDetail.setWareID(takeStock.getWareID());
				takeStockDetail.setTakeSerialID(takeStock.getSerialID());

				List<TakeStockDetail> takeStockDetailList;
				takeStockDetailList = takeStockDetail.getTakeStockDetailByTakeStockKey(DBAdapter);
				// A document without details is not sent; its ID stays pending and Message18c
				// becomes the text of the closing failure broadcast.
				if (takeStockDetailList.size() == 0)
				{
					messagec1 = getBaseContext().getResources().getString(R.string.Message18c);
					continue;
				}

				// 添加共有數
				sb.append("<DetailSize>").append(takeStockDetailList.size()).append("</DetailSize>").append("\n");

				// 添加明細
				sb.append("<DetailList TableName='PDATAKESTOCK'>").append("\n");
				for (TakeStockDetail takeStockDetailNew : takeStockDetailList)
				{
					// Each detail is stamped with the uploading account before it is serialized.
					takeStockDetailNew.setUserNo(accountNo);
					sb.append("<Detail>").append("\n");
					sb.append(takeStockDetailNew.toXML2());
					// Adds a DefaultSite element after the detail's own XML when one can be
					// resolved.
					sb.append(appendDefaultSite(takeStockDetailNew.getCompanyID(), takeStockDetailNew.getWareID(),
							takeStockDetailNew.getItemID(), takeStockDetailNew.getSiteID()));
					sb.append("</Detail>").append("\n");
					// count rises as details are added to the payload, before the request is sent.
					count++;
				}

				sb.append("</DetailList>").append("\n").append("</Root>");

				result = sb.toString();

				Log.i(TAG, result);
				Log.i(TAG, "start uploading ...");

				try
				{

					final String xml = result;
					StringBuffer sbUrl = new StringBuffer();
					sbUrl.append("http://").append(ip).append(":").append(httpPort)
							.append(getText(R.string.processTstockUploadURI)).append("?siteName=").append(Uri.encode(siteName))
							.append("&userNo=").append(Uri.encode(accountNo)).append("&systemNo=")
							.append(getText(R.string.app_code));

					Log.i(TAG, "url=" + sbUrl.toString());
					HttpPost httpPost = new HttpPost(sbUrl.toString());
					// Connecting and each socket read give up after 10 seconds, raising an
					// IOException that is handled below.
					HttpConnectionParams.setConnectionTimeout(httpPost.getParams(), 10000);
					// 設定 socket 超時時間
					HttpConnectionParams.setSoTimeout(httpPost.getParams(), 10000);
					// The entity writes the prepared XML once, encoded with the platform default
					// charset. A length of -1 tells HttpClient the size is unknown, and the
					// non-repeatable flag means the body cannot be resent automatically.
					httpPost.setEntity(new AbstractHttpEntity() {
						@Override
						public boolean isRepeatable()
						{
							return false;
						}

						@Override
						public long getContentLength()
						{
							return -1;
						}

						@Override
						public InputStream getContent() throws IOException
						{
							// Should be implemented as well but is
							// irrelevant for this case
							throw new UnsupportedOperationException();
						}

						@Override
						public void writeTo(OutputStream outstream) throws IOException
						{
							outstream.write(xml.getBytes());
							outstream.flush();
						}

						@Override
						public boolean isStreaming()
						{
							return false;
						}
					});

					// Create a response handler
					BasicResponseHandler responseHandler = new BasicResponseHandler();
					// BasicResponseHandler returns the body as a string and throws
					// HttpResponseException, a ClientProtocolException, for status 300 and above;
					// that case ends in the catch below with a 1001 message.
					String responseBody = httpclient.execute(httpPost, responseHandler);
					responseBody = responseBody.trim();

					Log.i(TAG, "result=" + responseBody);

					OmUtil omUtil = OmUtil.getInstance();

					TreeMap<String, Map<String, String>> omMap = new TreeMap<String, Map<String, String>>();

					try
					{
						// Only a reply beginning with 0000 counts as success; any other reply
						// leaves the document pending and reports Message18a for it.
						if (responseBody != null && responseBody.startsWith("0000"))
						{

							// step1.parse xml to om list
							omUtil.toMap(omMap, responseBody);

							// Flagging the record uploaded removes it from the unsent documents
							// that TstockVerifyApkVersionTask checks before an update.
							takeStock.setUploadFlag(TakeStock.UPLOADFLAG_Y);
							takeStock.doUpdate(DBAdapter);

							if (takeStock.getRid() >= 0)
							{
								Log.i(TAG, "TakeStock serialID=" + takeStock.getSerialID() + " updated!");

								sendBroadcast(serialNameMap.get(serialIDstrs[i])
										+ getBaseContext().getResources().getString(R.string.Message18));
								serialIDset.remove(serialIDstrs[i]);
								// Example: with totalSize 4 and one ID left, (4 - 1) * 100 / 4 =
								// 75; integer division rounds down.
								sendBroadcast("Progress:" + ((totalSize - serialIDset.size()) * 100 / totalSize));

							}

							// Once every requested ID is confirmed, the overall 0000 success
							// message is sent.
							if (serialIDset.size() == 0)
							{
								sendBroadcast("0000:"
										+ getBaseContext().getResources().getString(R.string.Message18));
								isAlive = false;
							}
						} else
						{
							sendBroadcast(serialNameMap.get(serialIDstrs[i]) + "-"
									+ getBaseContext().getResources().getString(R.string.Message18a));
						}

					} catch (IOException e)
					{
						e.printStackTrace();
						// An IOException inside the success handling is reported with the 1001
						// prefix, and the loop moves on to the next document.
						sendBroadcast("1001-" + e.getMessage());
					}

				} catch (ClientProtocolException e)
				{
					Log.e(TAG, e.fillInStackTrace().toString());
					sendBroadcast("1001-" + e.getMessage());
				} catch (IOException e)
				{
					Log.e(TAG, e.fillInStackTrace().toString());
					sendBroadcast("1001-" + e.getMessage());
				}
			}// takeStock.getRid()>=0
		}// for

		// After all documents, any unconfirmed ID yields one 1000 failure message: Message18c when
		// some document had no details, otherwise Message18b.
		if (serialIDset.size() != 0)
		{
			if (!Constant.isEmpty(messagec1))
			{
				sendBroadcast("1000:" + messagec1);
			} else
			{
				sendBroadcast("1000:" + getBaseContext().getResources().getString(R.string.Message18b));
			}
		}

		// When HttpClient instance is no longer needed,
		// shut down the connection manager to ensure
		// immediate deallocation of all system resources
		httpclient.getConnectionManager().shutdown();
		isAlive = false;
	}

	/**
	 * Sends one status string as a broadcast. The prefixes used are Progress: with a percentage,
	 * 0000: when every document is done, 1000: when documents stay pending, and 1001- for request
	 * errors; per-document messages start with the document name.
	 */
	private void sendBroadcast(String data)
	{
		Intent intent = new Intent();
		intent.putExtra(RESULT, data);
		intent.setAction(LIKSYS_COREDATA_UPLOAD_ACTION);
		getBaseContext().sendBroadcast(intent);
	}

	/**
	 * Resolves the detail's default storage site: first the ItemSite row for the company,
	 * warehouse and item, and failing that, the warehouse's StoreSite with site number SITENO_0.
	 * Returns one DefaultSite line, or an empty string when neither lookup leaves a non-negative
	 * rid.
	 */
	private String appendDefaultSite(int companyID, int warehouseID, int itemID, int siteID)
	{
		StringBuffer sb = new StringBuffer();
		ItemSite itemSite = new ItemSite();
		itemSite.setCompanyID(companyID);
		itemSite.setWarehouseID(warehouseID);
		itemSite.setItemID(itemID);
		itemSite.findByKey(DBAdapter);
		if (itemSite.getRid() >= 0)
		{// include default site
			sb.append("<DefaultSite>").append(itemSite.getSiteID()).append("</DefaultSite>").append("\n");
		} else
		{// use default site
			StoreSite storeSite = new StoreSite();
			storeSite.setCompanyID(companyID);
			storeSite.setWarehouseID(warehouseID);
			storeSite.setSiteNO(StoreSite.SITENO_0);
			storeSite.findBySiteNO(DBAdapter);
			if (storeSite.getRid() >= 0)
			{
				sb.append("<DefaultSite>").append(storeSite.getSiteID()).append("</DefaultSite>").append("\n");
			}
		}
		return sb.toString();
	}
}
