/*
 * Loads the alarm list and handles deletes through one answer handler, onAnswer, which tells the
 * two replies apart by command. Each delete is first confirmed in a prompt. The index to remove is
 * kept in delPosition between the send and its answer.
 */
package com.pellerex.zoobii.ui.history_list;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;

import com.google.protobuf.InvalidProtocolBufferException;
import com.pellerex.zoobii.R;
import com.pellerex.zoobii.adapter.HistoryListAdapter;
import com.pellerex.zoobii.interfas.DelHistroyResult;
import com.pellerex.zoobii.myapp.DictateKey;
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
	/**
	 * Index set when a delete is sent and read when its answer arrives; a second delete before the
	 * first answer would overwrite it.
	 */
	private int delPosition;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_history_list);
		init("报警历史", false, "");
		tvEmpty = findViewById(R.id.tv_history_list_empty);
		final ListView listView = findViewById(R.id.lv_history_list);
		adapter = new HistoryListAdapter(this, dataList, new DelHistroyResult() {
			@Override
			public void delResult(final int position, final long id, String time) {
				new Prompt(mContext, "确定删除" + time + "的报警记录?", new DeletePromptResult() {
					@Override
					public void result(boolean isDetermine) {
						if (isDetermine) {
							// Only a confirmed prompt sends the delete; cancelling leaves the list
							// unchanged.
							deleteHistory(position, id);
						}
					}
				}).showAtLocation(listView, Gravity.CENTER, 0, 0);
			}
		});
		listView.setAdapter(adapter);
		// An empty imei asks for every device of the account.
		sendRequest(DictateKey.KCommandHistoryList, AllRequestData.getHistoryList(""), "正在加载...", this::onAnswer);
	}

	private void deleteHistory(int position, long id) {
		if (sendRequest(DictateKey.KCommandHistoryListDelete, AllRequestData.delHistory(id), "正在删除...", this::onAnswer)) {
			// The position is recorded only when sendRequest reports true.
			delPosition = position;
		}
	}

	private void onAnswer(int cmd, byte[] body) throws InvalidProtocolBufferException {
		if (cmd == DictateKey.KCommandHistoryList) {
			User.HistoryListResponse msg = User.HistoryListResponse.parseFrom(body);
			if (!codeOk(msg.getCode().getNumber())) {
				// A non-OK code returns before the adapter is notified, so the list and the empty
				// view stay as they were.
				return;
			}
			// Clearing first makes a reload replace the records instead of appending duplicates.
			dataList.clear();
			dataList.addAll(msg.getDataList());
		} else if (cmd == DictateKey.KCommandHistoryListDelete) {
			User.NomalResponse msg = User.NomalResponse.parseFrom(body);
			if (!codeOk(msg.getCode().getNumber())) {
				return;
			}
			CommonUtils.showToast(mContext, "删除成功");
			// The record is removed locally by its list position; the list is not fetched again.
			dataList.remove(delPosition);
		}
		adapter.notifyDataSetChanged();
		// The empty hint shows when no records remain, including after the last one is deleted.
		tvEmpty.setVisibility(dataList.isEmpty() ? View.VISIBLE : View.GONE);
	}
}
