/*
 * Downloads a queue of tables from a server into the local database. onHandleIntent reads the
 * connection settings and table names from the intent. startDownloadData then clears local
 * stock-take rows, connects XMPP and requests the first table over HTTP. Rows arrive as XMPP
 * messages handled in callBack, where a HEADER opens a transaction and sets counters, stream
 * messages insert records, and a FOOTER commits, confirms the round and requests the next round or
 * table. Meanwhile the intent thread polls a shared record counter every three seconds and stops
 * after a long silence. Results go out as broadcasts.
 */
package com.torbeno.android.tstock;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.torbeno.android.tstock.om.TakeStock;
import com.torbeno.android.tstock.om.TakeStockDetail;
import com.torbeno.core.LikDBAdapter;
import com.torbeno.core.om.BaseOM;
import com.torbeno.core.om.ProcessDownloadInterface;
import com.torbeno.core.util.HttpMessage;
import com.torbeno.core.util.HttpUtil;
import com.torbeno.core.util.OmUtil;
import com.torbeno.core.util.XmppCallBack;
import com.torbeno.core.util.XmppUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

import org.jivesoftware.smack.XMPPException;

/**
 * Implements XmppCallBack so that xmppUtil, constructed with this service, can deliver messages to
 * callBack. The fields below are shared between that path and the polling loop in onHandleIntent.
 */
public class TstockDataDownloadIntentService extends IntentService implements XmppCallBack {
	private final static String TAG = "TstockDataDownloadIntentService";
	public final static String RESULT = "DATA";
	public static final String RESULT_CONNECT_ERROR = "INFO:CONNECT ERROR";
	/**
	 * One stream message may carry several records, and callBack splits the text on this marker.
	 */
	final static String MESSAGE_SEPERATOR = "---seperate_line---";
	public final static String OM_PACKAGE_NAME = "com.torbeno.android.tstock.om.";
	public final static String OM_PACKAGE_CORE = "com.torbeno.core.om.";
	public final static String LIKSYS_COREDATA_DOWNLOAD_ACTION = "LIKSYS_COREDATA_DOWNLOAD_ACTION";
	String ip;
	String siteName;
	String httpPort;
	String XMPPPort;
	String sDownloadURI;
	String sDownloadFinishURI;
	String accountNo;
	String tableNameList;
	String lastReceivedDataURI;
	String lineDate;
	int companyID;
	int pdaID;
	/**
	 * Fields of the most recent record parsed in callBack. Its DownloadSeq is what the progress
	 * reports send to the server. It stays null until the first stream record arrives.
	 */
	private Map<String, String> detail;
	private LikDBAdapter DBAdapter;
	/**
	 * Rows processed per table over all rounds. At the last FOOTER these are compared with
	 * tmTotalSize.
	 */
	private TreeMap<String, Integer> tmActSize = new TreeMap<String, Integer>();
	/**
	 * Rows processed in the current round. Every HEADER resets it, and each FOOTER checks it
	 * against its size.
	 */
	private TreeMap<String, Integer> tmRoundSize = new TreeMap<String, Integer>();
	/**
	 * Expected rows per table. Only a HEADER whose second field is 0 sets this.
	 */
	private TreeMap<String, Integer> tmTotalSize = new TreeMap<String, Integer>();
	/**
	 * Handler instances keyed by class name, so each table's class is loaded by reflection once.
	 */
	private TreeMap<String, ProcessDownloadInterface> tmClass = new TreeMap<String, ProcessDownloadInterface>();
	/**
	 * Rows between progress broadcasts. Each HEADER sets it to one hundredth of the table total,
	 * with a minimum of 1.
	 */
	int progressInterval = 10;
	private String tableName;
	private final XmppUtil xmppUtil = new XmppUtil(this);
	/**
	 * Volatile because onDestroy, on the main thread, and callBack can clear it while the
	 * worker-thread loop reads it.
	 */
	private volatile boolean isAlive = true;
	/**
	 * Passed to each handler's processDownload. It is false for a continued download, and Company
	 * rows always get false.
	 */
	private boolean isOnlyInsert = true;
	private boolean isContinue = false;
	private final static int SLEEP_INTERVAL = 3000;
	/**
	 * count grows by one per record seen in callBack. The loop compares it with countLast to
	 * detect a stall.
	 */
	private volatile int count = 0, countLast = -1;
	/**
	 * Sixty idle polls of 3000 ms give the 180-second silence after which the loop gives up.
	 */
	private final static int LOOP_BEFORE_STOP = 60; 
	private int keepRecordCount = 0;
	private static final int KEEP_DOWNLOAD_RECORD_INTERVAL = 500;
	/**
	 * Queue of tables still to download. Index 0 is the table in progress, and removing a finished
	 * table moves the next one to the front.
	 */
	ArrayList<String> alTableName = new ArrayList<String>();

	public TstockDataDownloadIntentService() {
		super("LikSysCoreDataDownloadAdvIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		ip = intent.getStringExtra("ip");
		siteName = intent.getStringExtra("siteName");
		httpPort = intent.getStringExtra("http_port");
		XMPPPort = intent.getStringExtra("xmpp_port");
		sDownloadURI = intent.getStringExtra("DownloadURI");
		sDownloadFinishURI = intent.getStringExtra("DownloadFinishURI");
		accountNo = intent.getStringExtra("accountNo");
		tableNameList = intent.getStringExtra("tableNameList");
		lastReceivedDataURI = intent.getStringExtra("LastReceivedDataURI");
		isContinue = intent.getBooleanExtra("isContinue", false);
		lineDate = intent.getStringExtra("lineDate");
		// companyID arrives as a string extra, so a missing or non-numeric value throws before any
		// download starts.
		companyID = Integer.parseInt(intent.getStringExtra("companyID"));
		pdaID = intent.getIntExtra("pdaID", 0);
		// A continued download leaves existing tables uncleared (clearTable returns at once) and
		// passes false as isOnlyInsert to handlers.
		if (isContinue) {
			isOnlyInsert = false;
		}
		// Uses the static adapter held by TstockMainMenuActivity, so that field must already be
		// set.
		DBAdapter = TstockMainMenuActivity.DBAdapter;
		// For example, "Products,Suppliers" gives the queue Products, Suppliers, Company, Phrase,
		// which puts Company and Phrase last.
		String[] ary = tableNameList.split(",");
		for (int i = 0; i < ary.length; i++) {
			alTableName.add(ary[i]);
		}

		// append "Company" and "Phrase" after the requested tables
		alTableName.add("Company");
		alTableName.add("Phrase");
		if (alTableName.size() == 0) {
			isAlive = false;
			sendBroadcast("0000:" + getBaseContext().getResources().getString(R.string.Message11));
			return;
		}
		// startDownloadData requests only the first table; callBack requests every later one, so
		// from here this thread only watches progress.
		try {
			startDownloadData();
			int eventCount = 0;
			// Each pass sleeps 3 seconds. eventCount counts consecutive passes in which count did
			// not change. After 60 such passes the loop reports the last sequence, broadcasts a
			// 1000 code and ends.
			while(isAlive) {
				Thread.sleep(SLEEP_INTERVAL);
				if (count == countLast) {
					if(eventCount >= LOOP_BEFORE_STOP) {
						Log.d (TAG, "Warning, no data download in last " + 
								(SLEEP_INTERVAL/1000 * LOOP_BEFORE_STOP) + " seconds!, ending service loop..."
								);
						isAlive = false;
						// detail is still null if no record has arrived, and then there is no
						// sequence to report.
						if (detail != null) {
							int downloadSeq = Integer.parseInt(detail.get("DownloadSeq"));
							// report the last received download sequence to the server
							String urlLastReceivedData = "http://" + ip + ":" + httpPort + lastReceivedDataURI + "?userNo=" + accountNo + 
									"&tableName=" + tableName + "&downloadSeq=" + downloadSeq +
									"&siteName=" + siteName +  "&systemNo="+ getResources().getText(R.string.app_code).toString();
							Log.d(TAG, "connecting..." + urlLastReceivedData);
							String result = HttpUtil.httpConnect(urlLastReceivedData);
							Log.d(TAG, "XMPP result:" + result);
						}
						this.sendBroadcast("1000:" + getBaseContext().getResources().getString(R.string.Message15));
					}
				} else {
					eventCount = 0;
				}
				countLast = count;
				eventCount++;
				
				// For example, at 999 records t was 1, and at 1200 t becomes 2. That rise triggers
				// one report, and keepRecordCount then holds 2 so the same band does not report
				// again.
				int t = countLast/KEEP_DOWNLOAD_RECORD_INTERVAL;
				if(t>keepRecordCount) {
					if (detail != null) {
						int downloadSeq = Integer.parseInt(detail.get("DownloadSeq"));
						// report the last received download sequence to the server
						String urlLastReceivedData = "http://" + ip + ":" + httpPort + lastReceivedDataURI + "?userNo=" + accountNo + 
								"&tableName=" + tableName + "&downloadSeq=" + downloadSeq +
								"&siteName=" + siteName +  "&systemNo="+ getResources().getText(R.string.app_code).toString();
						Log.d(TAG, "connecting..." + urlLastReceivedData);
						String result = HttpUtil.httpConnect(urlLastReceivedData);
						Log.d(TAG, "XMPP result:" + result);
					}
				}
				keepRecordCount = t;
			}
		} catch (Exception ex) {
			Log.e(TAG, ex.getMessage());
			isAlive = false;
			sendBroadcast(RESULT_CONNECT_ERROR);
		}

	}

	/**
	 * Must run before the polling loop. It removes this user's and PDA's local stock-take rows,
	 * connects XMPP, clears the first queued table and sends the HTTP request for it.
	 */
	private void startDownloadData() throws IOException, XMPPException {
		Log.d(TAG, "host:" + ip);
		Log.d(TAG, "siteName:" + siteName);
		Log.d(TAG, "httpPort:" + httpPort);
		Log.d(TAG, "XMPPPort:" + XMPPPort);
		Log.d(TAG, "DownloadURI:" + sDownloadURI);
		Log.d(TAG, "DownloadFinishURI:" + sDownloadFinishURI);
		Log.d(TAG, "accountNo:" + accountNo);
		Log.d(TAG, "tableNameList:" + tableNameList);
		Log.d(TAG, "isOnlyInsert:" + isOnlyInsert);
		Log.d(TAG, "lineDate:" + lineDate);
		Log.d(TAG, "companyID:" + companyID);
		Log.d(TAG, "isContinue:" + isContinue);
		
		// for clear up tstock.take_stock & tstock.take_stock_detail...
		TakeStock ts = new TakeStock();
		ts.setCompanyID(companyID);
		ts.setUserNo(accountNo);
		ts.setPdaID(pdaID);
		// Each TakeStock returned supplies the company, PDA and warehouse keys used to delete the
		// matching detail rows.
		for (TakeStock ts2 : ts.deleteAllTakeStockByUserNoPdaID(DBAdapter)) {
			TakeStockDetail tsd = new TakeStockDetail();
			tsd.setCompanyID(ts2.getCompanyID());
			tsd.setPdaID(ts2.getPdaID());
			tsd.setWareID(ts2.getWareID());
			tsd.deleteByTakeStockKey(DBAdapter);
		}

		String result = "";
		// The connection must be up before the HTTP request below, because callBack receives the
		// table rows over it.
		xmppUtil.connectViaXMPP(ip, Integer.parseInt(XMPPPort), siteName);
		Log.i(TAG, "XMPP connected!");

		clearTable(alTableName.get(0)); // clear the first table...
		String DownloadURL = "http://" + ip + ":" + httpPort + sDownloadURI + "?userNo=" + accountNo + "&companyID=" + companyID +
				"&siteName=" + siteName + "&lineDate=" + lineDate +  "&tableName=" + alTableName.get(0) + "&systemNo="+ getResources().getText(R.string.app_code).toString();
		result = HttpUtil.httpConnect(DownloadURL);
		Log.d(TAG, "HTTP result:" + result);
		// A reply starting 0001 broadcasts Message10 with no table prefix. Any other reply is only
		// logged.
		if (result.startsWith("0001")) {
			this.sendBroadcast(getBaseContext().getResources().getString(R.string.Message10));
		}
	}

	/**
	 * Does nothing for a continued download. Otherwise it loads the table's model class by name,
	 * taking Phrase from the core package and the rest from the tstock package. If the table
	 * exists, it deletes this account's data; if not, it runs the drop, create and index
	 * statements. Reflection errors are only printed, and the download carries on without
	 * clearing.
	 */
	private void clearTable (String tableName) {
		if (!isContinue) {
			try {
				BaseOM<?> om;
				if (tableName.equals("Phrase")) {
					om = (BaseOM<?>)Class.forName(OM_PACKAGE_CORE + tableName).newInstance();
				} else {
					om = (BaseOM<?>)Class.forName(OM_PACKAGE_NAME + tableName).newInstance();
				}
	
				if (om.testTableExists(DBAdapter)) {
					if (om.deleteAllData(DBAdapter, accountNo)) {
						Log.i(TAG, "delete all data in " + tableName + " success!");
					} else {
						Log.i(TAG, "delete all data in " + tableName + " failed!");
					}
				} else {
					Log.i(TAG, "clearing table..." + tableName);
					String sCMD;
					sCMD = om.getDropCMD();
					if (sCMD != null) {
						DBAdapter.getdb().execSQL(sCMD);
					}
					sCMD = om.getCreateCMD();
					if (sCMD != null) {
						DBAdapter.getdb().execSQL(sCMD);
					}
					String[] sCMDs = om.getCreateIndexCMD();
					for (int i = 0; i < sCMDs.length; i++) {
						sCMD = sCMDs[i];
						DBAdapter.getdb().execSQL(sCMD);
					}
				}
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Stops the polling loop first, then disconnects XMPP if still connected and ends the
	 * adapter's transaction.
	 */
	@Override
	public void onDestroy() {
		isAlive = false;
		super.onDestroy();
		Log.i(TAG, "onDestroy called");
		if (xmppUtil != null && xmppUtil.isConnect()) {
			xmppUtil.disConnectViaXMPP();
		}
		DBAdapter.endTransaction();
	}
	/**
	 * All status goes out under LIKSYS_COREDATA_DOWNLOAD_ACTION with the text in the DATA extra.
	 * Receivers tell the kinds apart by prefixes such as 0000:, 1000:, 1001:, Progress: and
	 * UpdateTableList:.
	 */
	private void sendBroadcast(String data) {
		Intent mIntent = new Intent();
		mIntent.putExtra(RESULT, data);
		mIntent.setAction(LIKSYS_COREDATA_DOWNLOAD_ACTION);
		getBaseContext().sendBroadcast(mIntent);
	}
	/**
	 * Dispatches on the message prefix: HEADER starts a round, FOOTER ends it, ECHORESPONSE is
	 * ignored, and anything else is record data. Only IOException from the HTTP calls is caught
	 * here, and it is reported as 1001.
	 */
	@Override
	public void callBack(String msg) {
		OmUtil om = OmUtil.getInstance();
		Map<String, Map<String, String>> map = new TreeMap<String, Map<String, String>>();
		String[] split;
		String DownloadURL;
		String result;
		try {
			if (msg.startsWith("HEADER")) { // begin table data...
				// This transaction stays open across every stream message of the round until the
				// FOOTER commits it.
				DBAdapter.getdb().beginTransaction();
				DBAdapter.getdb().setLockingEnabled(false);
				om.toMap(map, msg);
				String HEADER = map.get("HEADER").get("HEADER");
				Log.d(TAG, "get data from XMPP, HEADER:" + HEADER);
				// HEADER text has the form table=total,round. For example, Products=250,0 is a
				// first round: it sets the total to 250 and the running count to 0, while later
				// rounds keep both.
				String[] aHEADER = HEADER.split("=");
				if (aHEADER.length == 2) {
					String[] sizeHEADER = aHEADER[1].split(",");
					if (sizeHEADER[1].equals("0")) {
						tmTotalSize.put(aHEADER[0], Integer.parseInt(sizeHEADER[0]));
						tmActSize.put(aHEADER[0], 0);
						sendBroadcast("Progress:0");
					}
					// For a total of 250, 250/100 = 2, so progress is broadcast every 2 rows.
					// Totals under 100 give 1.
					progressInterval = tmTotalSize.get(aHEADER[0])/100 >= 1 ? tmTotalSize.get(aHEADER[0])/100 : 1;
					Log.i(TAG, "totalSize=" + String.valueOf(tmTotalSize.get(aHEADER[0])));
					tmRoundSize.put(aHEADER[0], 0);
					sendBroadcast(aHEADER[0] + getBaseContext().getResources().getString(R.string.Message10));
				}
			} else if (msg.startsWith("FOOTER")) { // end table data...
				DBAdapter.getdb().setTransactionSuccessful();
				DBAdapter.getdb().endTransaction();
				DBAdapter.getdb().setLockingEnabled(true);
				om.toMap(map, msg);
				String FOOTER = map.get("FOOTER").get("FOOTER");
				Log.d(TAG, "get data from XMPP, FOOTER:" + FOOTER);
				// FOOTER text has the form table=size,flag. A size of 0 means no rows, so the
				// table leaves the queue and the next table is requested at once.
				String aFOOTER[] = FOOTER.split("=");
				if (aFOOTER.length == 2) {
					String sizeFOOTER[] = aFOOTER[1].split(",");
					if (Integer.parseInt(sizeFOOTER[0]) == 0) {
						alTableName.remove(aFOOTER[0]);
						sendBroadcast("UpdateTableList:" + aFOOTER[0]);
						if (alTableName.size() == 0) {
							isAlive = false;
							this.sendBroadcast("0000:" + getBaseContext().getResources().getString(R.string.Message11));
							return;
						} else {
							// Company is never cleared, in line with the replace-style handling
							// its records get below.
							if (!alTableName.get(0).equals("Company")) {
								clearTable(alTableName.get(0));
							}
							DownloadURL = "http://" + ip + ":" + httpPort + sDownloadURI + "?userNo=" + accountNo + 
									"&companyID=" + companyID + "&siteName=" + siteName + "&lineDate=" + lineDate +
									"&tableName=" + alTableName.get(0) + "&systemNo="
									+ getResources().getText(R.string.app_code).toString();
							Log.i(TAG, "DownloadURI=" + DownloadURL);
							result = HttpUtil.httpConnect(DownloadURL);
							Log.i(TAG, "HTTP result(next table download):" + result);
						}
						
					} else {
						Log.i(TAG, "roundSize:expSize" + String.valueOf(tmRoundSize.get(aFOOTER[0])) + ":" + Integer.parseInt(sizeFOOTER[0]));
						// The rows counted since the HEADER must equal the FOOTER's size. Any
						// mismatch aborts the whole download with a 1000 broadcast.
						if (tmRoundSize.get(aFOOTER[0]) == Integer.parseInt(sizeFOOTER[0])) {
							// The last record's DownloadSeq is sent back to confirm the round.
							// Only a 0000 return code lets the download move on.
							int downloadSeq = Integer.parseInt(detail.get("DownloadSeq"));
							// get response from last received data, if success, means data feedbacked ok!
							String urlLastReceivedData = "http://" + ip + ":" + httpPort + lastReceivedDataURI + "?userNo=" + accountNo + 
									"&tableName=" + tableName + "&downloadSeq=" + downloadSeq +
									"&siteName=" + siteName +  "&systemNo="+ getResources().getText(R.string.app_code).toString();
							Log.i(TAG, "lastReceivedDataURL=" + urlLastReceivedData);
							String lastReceivedDataResult = HttpUtil.httpConnect(urlLastReceivedData);
							HttpMessage httpMessage = new HttpMessage();
							boolean isParseSuccess = httpMessage.parseMessage(lastReceivedDataResult);
							if (isParseSuccess) {
								if (httpMessage.getReturnCode().equals("0000")) {
									// A flag of 0 marks the table's last round. There, the rows
									// from all rounds must equal the HEADER total before the
									// finish URI is called.
									if (sizeFOOTER[1].equals("0")) { // last round of this table
										if (tmActSize.get(aFOOTER[0]).intValue() == tmTotalSize.get(aFOOTER[0]).intValue()) {
											Log.i(TAG, "table finished, act size=" + tmActSize.get(aFOOTER[0]));
											DownloadURL = "http://" + ip + ":" + httpPort + sDownloadFinishURI + "?userNo=" + accountNo + 
													"&siteName=" + siteName + "&systemNo="+ getResources().getText(R.string.app_code).toString() + "&tableName=" + aFOOTER[0] +
													"&companyID=" + companyID;
											Log.i(TAG, "DownloadFinishURI=" + DownloadURL);
											result = HttpUtil.httpConnect(DownloadURL);
											Log.i(TAG, "HTTP result:" + result);
											// The finish reply only decides whether the per-table
											// done message is broadcast. The table is removed and
											// the next one requested either way.
											if (httpMessage.parseMessage(result)) {
												if (httpMessage.getReturnCode().equals("0000")) {
													this.sendBroadcast(aFOOTER[0] + getBaseContext().getResources().getString(R.string.Message11));
												}
											}
											alTableName.remove(aFOOTER[0]);
											sendBroadcast("UpdateTableList:" + aFOOTER[0]);
											if (alTableName.size() == 0) {
												isAlive = false;
												this.sendBroadcast("0000:" + getBaseContext().getResources().getString(R.string.Message11));
												return;
											} else {
												if (!alTableName.get(0).equals("Company")) {
													clearTable(alTableName.get(0));
												}
												DownloadURL = "http://" + ip + ":" + httpPort + sDownloadURI + "?userNo=" + accountNo + 
														"&companyID=" + companyID + 
														"&siteName=" + siteName + "&systemNo="+ getResources().getText(R.string.app_code).toString() +
														"&lineDate=" + lineDate + "&tableName=" + alTableName.get(0);
												Log.i(TAG, "DownloadURI=" + DownloadURL);
												result = HttpUtil.httpConnect(DownloadURL);
												Log.i(TAG, "HTTP result(next table download):" + result);
											}
											
										} else { // received count does not match the total size
											Log.e(TAG, "actSize:totalSize" + String.valueOf(tmActSize.get(aFOOTER[0])) + ":" + String.valueOf(tmTotalSize.get(aFOOTER[0])));
											this.sendBroadcast("1000:" + aFOOTER[0] + getBaseContext().getResources().getString(R.string.Message15a));
											isAlive = false;
											return;
										}
									} else { // more rounds follow, request the next one
										// Otherwise the same table is requested again with flag=1
										// and downloadSeq=-1. Its next HEADER then starts another
										// round without resetting the totals.
										DownloadURL = "http://" + ip + ":" + httpPort + sDownloadURI + "?userNo=" + accountNo + 
												"&companyID=" + companyID + "&siteName=" + siteName + 
												"&lineDate=" + lineDate + "&tableName=" + alTableName.get(0) + "&flag=1&downloadSeq=-1"
												+ "&systemNo=" + getResources().getText(R.string.app_code).toString();
										Log.i(TAG, "DownloadURI=" + DownloadURL);
										result = HttpUtil.httpConnect(DownloadURL);
										Log.i(TAG, "HTTP result(continue download):" + result);
									}
								} else {
									Log.e(TAG, "ReturnCode=" + httpMessage.getReturnCode() + ", ReturnMessage=" + httpMessage.getReturnMessage());
									this.sendBroadcast("1000:" + aFOOTER[0] + getBaseContext().getResources().getString(R.string.Message15a));
									isAlive = false;
									return;
								}
							} else {
								Log.e(TAG, "unknown http result=" + lastReceivedDataResult);
								this.sendBroadcast("1000:" + aFOOTER[0] + getBaseContext().getResources().getString(R.string.Message15a));
								isAlive = false;
								return;
							}
						} else {
							Log.e(TAG, "roundSize!=expSize");
							this.sendBroadcast("1000:" + aFOOTER[0] + getBaseContext().getResources().getString(R.string.Message15a));
							isAlive = false;
							return;
						}
					}
				}
			} else if (msg.startsWith("ECHORESPONSE")) {
				return;
			} else { // Stream data...
				// Each piece becomes a map with a TableName entry and a Data entry. tableName and
				// detail keep the last piece for the sequence reports.
				split = msg.split(MESSAGE_SEPERATOR);
				Log.d(TAG, "split.length=" + split.length);
				for (int i = 0; i < split.length; i++) {
					Log.d(TAG, split[i]);
					om.toMap(map, split[i]);
					tableName = map.get("TableName").get("TableName");
					detail = map.get("Data");
					Log.d(TAG, "insert data into ..." + tableName);
					try {
						ProcessDownloadInterface pdi;
						// Handlers are cached under the tstock prefix even when Company or Phrase
						// is loaded from the core package, so each table name maps to one
						// instance.
						if (tmClass.get(OM_PACKAGE_NAME + tableName) == null) {
							if (tableName.equals("Company") || tableName.equals("Phrase")) {
								pdi = (ProcessDownloadInterface)Class.forName(OM_PACKAGE_CORE + tableName).newInstance();
							} else {
								pdi = (ProcessDownloadInterface)Class.forName(OM_PACKAGE_NAME + tableName).newInstance();
							}
							tmClass.put(OM_PACKAGE_NAME + tableName, pdi);
						} else {
							pdi = tmClass.get(OM_PACKAGE_NAME + tableName);
						}
						// Company records always "insert or replace"
						boolean processed = pdi.processDownload(DBAdapter, detail, (tableName.equals("Company") ? false : isOnlyInsert));
						// count rises for every record, processed or not, so the stall check in
						// onHandleIntent sees any traffic.
						count++;
						if (processed) {
							tmActSize.put(tableName, tmActSize.get(tableName) + 1);
							tmRoundSize.put(tableName, tmRoundSize.get(tableName) + 1);
							// For example, 150 of 250 rows gives 60. With progressInterval 2 it is
							// broadcast, because 150 % 2 == 0.
							int percentage = tmActSize.get(tableName) * 100 / tmTotalSize.get(tableName);
							if (tmActSize.get(tableName) % progressInterval == 0) {
								sendBroadcast("Progress:" + percentage);
							}
						} else {
							Log.e(TAG, "can not process data:" + detail);
						}
					} catch (ClassNotFoundException e) {
						Log.e(TAG, "ClassNotFoundException:" + detail);
					} catch (InstantiationException e) {
						Log.e(TAG, "InstantiationException:" + detail);
					} catch (IllegalAccessException e) {
						Log.e(TAG, "IllegalAccessException:" + detail);
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			sendBroadcast("1001:" + e.getMessage());
		}
	} // end callBack()
}
