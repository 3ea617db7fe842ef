package com.pellerex.zoobii.ui.history_list;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;

import com.google.protobuf.InvalidProtocolBufferException;
import com.pellerex.zoobii.R;
import com.pellerex.zoobii.adapter.HistoryListAdapter;
import com.pellerex.zoobii.interfas.DelHistroyResult;
import com.pellerex.zoobii.interfas.FBAllListener;
import com.pellerex.zoobii.myapp.FBConstants;
import com.pellerex.zoobii.net.AllRequest;
import com.pellerex.zoobii.net.AllRequestData;
import com.pellerex.zoobii.proto.User;
import com.pellerex.zoobii.ui.BaseActivity;
import com.pellerex.zoobii.ui.popwindow.DeletePromptResult;
import com.pellerex.zoobii.ui.popwindow.Prompt;
import com.pellerex.zoobii.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Alarm history of the account's devices (137), newest first; admins delete a record (173).
 */
public class HistoryListActivity extends BaseActivity {
	private List<User.HistoryNotifyInfo> dataList = new ArrayList<User.HistoryNotifyInfo>();
	private HistoryListAdapter adapter;
	private View tvEmpty;
	private AllRequest allRequest;
	private int delPosition;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_history_list);
		init("报警历史", false, "");
		tvEmpty = findViewById(R.id.tv_history_list_empty);
		final ListView listView = (ListView) findViewById(R.id.lv_history_list);
		adapter = new HistoryListAdapter(this, dataList, new DelHistroyResult() {
			@Override
			public void delResult(final int position, final long id, String time) {
				new Prompt(mContext, "确定删除" + time + "的报警记录?", new DeletePromptResult() {
					@Override
					public void result(boolean isDetermine) {
						if (isDetermine) {
							deleteHistory(position, id);
						}
					}
				}).showAtLocation(listView, Gravity.CENTER, 0, 0);
			}
		});
		listView.setAdapter(adapter);
		if (!CommonUtils.isNetworkAvailable(this)) {
			CommonUtils.showToast(this, getString(R.string.network_hints));
			return;
		}
		showWaitingDialog(this, "正在加载...");
		// An empty imei asks for every device of the account.
		send(137, AllRequestData.getHistoryList(""));
	}

	private void deleteHistory(int position, long id) {
		if (!CommonUtils.isNetworkAvailable(this)) {
			CommonUtils.showToast(this, getString(R.string.network_hints));
			return;
		}
		delPosition = position;
		showWaitingDialog(this, "正在删除...");
		send(173, AllRequestData.delHistory(id));
	}

	private void send(int cmd, byte[] data) {
		if (allRequest != null) {
			allRequest.cancelRequest();
		}
		allRequest = new AllRequest();
		allRequest.setAllListener(cmd, allListener);
		allRequest.requestWithPackage2(data);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (allRequest != null) {
			allRequest.cancelRequest();
		}
	}

	private FBAllListener allListener = new FBAllListener() {
		@Override
		public void onSuccessedResponse(int cmd, byte[] body) {
			dismissWaitingDialog();
			try {
				if (cmd == 137) {
					User.HistoryListResponse msg = User.HistoryListResponse.parseFrom(body);
					if (msg.getCode().getNumber() != 0) {
						CommonUtils.showToast(mContext, FBConstants.getErrorText(msg.getCode().getNumber()));
						return;
					}
					dataList.clear();
					dataList.addAll(msg.getDataList());
				} else if (cmd == 173) {
					User.NomalResponse msg = User.NomalResponse.parseFrom(body);
					if (msg.getCode().getNumber() != 0) {
						CommonUtils.showToast(mContext, FBConstants.getErrorText(msg.getCode().getNumber()));
						return;
					}
					CommonUtils.showToast(mContext, "删除成功");
					dataList.remove(delPosition);
				}
				adapter.notifyDataSetChanged();
				tvEmpty.setVisibility(dataList.isEmpty() ? View.VISIBLE : View.GONE);
			} catch (InvalidProtocolBufferException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFailResponse(String errorTip) {
			dismissWaitingDialog();
			CommonUtils.showToast(mContext, errorTip);
		}
	};
}
