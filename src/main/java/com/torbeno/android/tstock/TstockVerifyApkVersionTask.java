/*
 * Supplies the extra check before an app version update: the update may go ahead only when the
 * current company, account and PDA have no stock-take documents still flagged as not uploaded.
 */
package com.torbeno.android.tstock;

import java.util.List;

import com.torbeno.android.tstock.om.TakeStock;
import com.torbeno.core.MainMenuActivity;
import com.torbeno.core.VerifyApkVersionTask;

public class TstockVerifyApkVersionTask extends VerifyApkVersionTask
{

	public TstockVerifyApkVersionTask(MainMenuActivity activity)
	{
		super(activity);
	}

	@Override
	public boolean doExtraCheck()
	{
		// Any pending document makes this return false, which holds the update back.
		boolean flag = true;// false：代表不允許立刻更新
		TakeStock takeStock = new TakeStock();
		takeStock.setCompanyID(myActivity.currentCompany.getCompanyID());
		takeStock.setUserNo(myActivity.omCurrentAccount.getAccountNo());
		takeStock.setPdaID(myActivity.omCurrentSysProfile.getPdaId());
		takeStock.setUploadFlag(TakeStock.UPLOADFLAG_N);
		List<TakeStock> takeStockList = takeStock.getTakeStockList(MainMenuActivity.DBAdapter);
		if (takeStockList.size() <= 0)
		{
			flag = true;
		} else
		{
			flag = false;
		}
		return flag;
	}
}
