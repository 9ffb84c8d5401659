/*
 * Backs a list of stored account names. getView reuses row views through the Account holder kept
 * in the view tag and gives each row a delete button. That button removes the name from
 * HistoryAccountsInfo and hides a view two levels above the button.
 */
package com.belsanex.ganga.usercenter.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.belsanex.ganga.usercenter.info.HistoryAccountsInfo;
import com.belsanex.ganga.usercenter.utils.NoDoubleClickListener;
import com.belsanex.ganga.usercenter.utils.ResourceUtils;

import java.util.ArrayList;

public class HistoryAccountAdapter extends BaseAdapter {
	Context context;
	ArrayList<String> list;

	public HistoryAccountAdapter(Context context, ArrayList list) {
		this.context = context;
		this.list = list;
	}

	public ArrayList<String> getList() {
		return list;
	}

	@Override
	public int getCount() {
		// A null list is shown as empty, although getItem would still fail on it.
		return list == null ? 0 : list.size();
	}
	
	@Override
	public String getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Account account = null;
		// The row is inflated and its children are looked up only once; recycled rows get their
		// holder back from the tag.
		if (convertView == null) {
			account = new Account();
			convertView = View.inflate(context, ResourceUtils.getLayoutId(context, "belsanex_history_account_item"), null);
			
			account.accountName = (TextView) convertView.findViewById(getResourceId("history_account"));
			account.clearAccount = (ImageButton) convertView.findViewById(getResourceId("clear_account_btn"));
					
			convertView.setTag(account);
		} else {
			account = (Account) convertView.getTag();
		}
		account.accountName.setText(list.get(position));
		// The listener is rebound on every call because a recycled row can now stand for another
		// position. Deleting does not remove the name from this adapter's list.
		account.clearAccount.setOnClickListener(new NoDoubleClickListener() {
			public void onNoDoubleClick(View v) {
				View showList = (View) v.getParent().getParent();
				HistoryAccountsInfo.deleteAccount(context, list.get(position));
				showList.setVisibility(View.INVISIBLE);
			}
		});
		
		return convertView;
	}
	
	protected int getResourceId(String name) {
		return ResourceUtils.getResourceId(context, name);
	}

	protected class Account {
		TextView accountName;
		ImageButton clearAccount;
	}
}
