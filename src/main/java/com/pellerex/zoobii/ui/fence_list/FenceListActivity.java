package com.pellerex.zoobii.ui.fence_list;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.protobuf.InvalidProtocolBufferException;
import com.pellerex.zoobii.R;
import com.pellerex.zoobii.adapter.FenceListAdapter;
import com.pellerex.zoobii.interfas.DelResult;
import com.pellerex.zoobii.myapp.DictateKey;
import com.pellerex.zoobii.myapp.MyApp;
import com.pellerex.zoobii.net.AllRequestData;
import com.pellerex.zoobii.proto.User;
import com.pellerex.zoobii.ui.BaseActivity;
import com.pellerex.zoobii.ui.googlemap.GoogleFenceDetailActivity;
import com.pellerex.zoobii.ui.popwindow.DeletePromptResult;
import com.pellerex.zoobii.ui.popwindow.Prompt;
import com.pellerex.zoobii.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The selected device's fences (166); delete (168), add and edit on GoogleFenceDetailActivity.
 */
public class FenceListActivity extends BaseActivity {
	private static final int REQUEST_FENCE_DETAIL = 1;
	private List<User.FenceInfo> dataList = new ArrayList<User.FenceInfo>();
	private FenceListAdapter adapter;
	private View tvEmpty;
	private int delPosition;
	private ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fence_list);
		init("电子围栏", false, "添加");
		tvEmpty = findViewById(R.id.tv_fence_list_empty);
		listView = findViewById(R.id.lv_fence_list);
		adapter = new FenceListAdapter(this, dataList, new DelResult() {
			@Override
			public void delResult(final int position, final long id, boolean isDelete) {
				if (!CommonUtils.isAdmin()) {
					CommonUtils.showToast(mContext, "该账户无操作权限!");
					return;
				}
				new Prompt(mContext, "确认删除此围栏!", new DeletePromptResult() {
					@Override
					public void result(boolean isDetermine) {
						if (isDetermine) {
							deleteFence(position, (int) id);
						}
					}
				}).showAtLocation(listView, Gravity.CENTER, 0, 0);
			}
		});
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				openDetail(editBundle(dataList.get(position)));
			}
		});
		main_right_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openDetail(null);
			}
		});
		loadFences();
	}

	private Bundle editBundle(User.FenceInfo fence) {
		Bundle b = new Bundle();
		b.putString("name", fence.getName());
		b.putInt("alarmType", fence.getAlarm());
		b.putInt("typeState", fence.getType().getNumber());
		b.putInt("radius", fence.getFencesex().getRadius());
		b.putString("lat", fence.getFencesex().getLat());
		b.putString("lon", fence.getFencesex().getLon());
		b.putString("polygon", fence.getFencesex().getPolygon());
		b.putInt("fid", fence.getFid());
		return b;
	}

	private void openDetail(Bundle fenceInfo) {
		Intent intent = new Intent(this, GoogleFenceDetailActivity.class);
		if (fenceInfo != null) {
			intent.putExtra("fence_info", fenceInfo);
		}
		startActivityForResult(intent, REQUEST_FENCE_DETAIL);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_FENCE_DETAIL && resultCode == Activity.RESULT_OK) {
			loadFences();
		}
	}

	private void loadFences() {
		if (MyApp.getInstance().getSelectedDev() == null) {
			CommonUtils.showToast(this, "请先选择设备");
			return;
		}
		sendRequest(DictateKey.KCommandFenceList, AllRequestData.getFenceList(MyApp.getInstance().getSelectedDev().getImei()), "正在加载...",
				this::onAnswer);
	}

	private void deleteFence(int position, int fid) {
		if (sendRequest(DictateKey.KCommandDeleteFence, AllRequestData.delFence(MyApp.getInstance().getSelectedDev().getImei(), fid), "正在删除...",
				this::onAnswer)) {
			delPosition = position;
		}
	}

	private void onAnswer(int cmd, byte[] body) throws InvalidProtocolBufferException {
		if (cmd == DictateKey.KCommandFenceList) {
			User.FenceListResponse msg = User.FenceListResponse.parseFrom(body);
			if (!codeOk(msg.getCode().getNumber())) {
				return;
			}
			dataList.clear();
			dataList.addAll(msg.getDataList());
			adapter.notifyDataSetChanged();
			tvEmpty.setVisibility(dataList.isEmpty() ? View.VISIBLE : View.GONE);
		} else if (cmd == DictateKey.KCommandDeleteFence) {
			User.NomalResponse msg = User.NomalResponse.parseFrom(body);
			if (!codeOk(msg.getCode().getNumber())) {
				return;
			}
			CommonUtils.showToast(mContext, "删除成功");
			dataList.remove(delPosition);
			adapter.notifyDataSetChanged();
			tvEmpty.setVisibility(dataList.isEmpty() ? View.VISIBLE : View.GONE);
		}
	}
}
