/*
 * Shows a distribution box's live readings: the entry with address 0 fills the header views, and
 * every other entry becomes a cell in a two-column grid. The fragment registers with EventBus in
 * onCreate and requests status in onCreateView. It then receives TextPair events tagged
 * "bus_update_home", whose body.status.mantuns array is parsed into DistributionItem objects. The
 * first reply fills items and mainItem; later replies merge changed fields into the stored objects
 * by address. Tapping the header icon or a cell flips that entry's on/off state locally and sends
 * it through GatewayClient, under one three-second throttle shared by all taps.
 */
package com.oblanix.gateway2.ui.device.distribution;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.oblanix.gateway2.R;
import com.oblanix.gateway2.command.GatewayClient;
import com.oblanix.gateway2.command.GatewayCommandSender;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.oblanix.gateway2.process.model.TextPair;
import com.oblanix.gateway2.process.model2.DeviceInfo;
import com.oblanix.gateway2.ui.device.distribution.model.DistributionItem;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dialog.log.AnalyticsHandler;

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters;
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter;
import io.github.luizgrp.sectionedrecyclerviewadapter.StatelessSection;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DistributionHomeFragment extends Fragment {

	private SectionedRecyclerViewAdapter sectionAdapter;
	/**
	 * Passed by reference to the single DeviceSection, so changes show after notifyDataSetChanged;
	 * holds every entry except address 0.
	 */
	List<DistributionItem> items = new ArrayList<>();

	TextView leakageCurrentView;
	TextView temperatureView;
	TextView currentView;
	TextView voltageView;
	TextView powerView;
	ImageView iconView;
	DeviceInfo device;
	/**
	 * The address-0 entry shown in the header; stays null until a reply contains one.
	 */
	DistributionItem mainItem;
	/**
	 * Time of the last accepted toggle, shared by the header icon and every cell, so one accepted
	 * tap blocks taps on all of them for three seconds.
	 */
	private long lastClickTime = 0L;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_home, container, false);
		// The device must be passed under the "device" argument; its ids are used for the status
		// request and every toggle.
		device = (DeviceInfo) getArguments().getSerializable("device");
		sectionAdapter = new SectionedRecyclerViewAdapter();
		// One section with an empty title holds all grid cells.
		sectionAdapter.addSection(new DeviceSection("", items));
		leakageCurrentView = (TextView) view.findViewById(R.id.tv_leakage_current);
		temperatureView = (TextView) view.findViewById(R.id.tv_temperature);
		currentView = (TextView) view.findViewById(R.id.tv_current);
		voltageView = (TextView) view.findViewById(R.id.tv_voltage);
		powerView = (TextView) view.findViewById(R.id.tv_power);
		iconView = (ImageView) view.findViewById(R.id.img_onoff_item_icon);

		RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);

		recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
		recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
		recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.HORIZONTAL));

		recyclerView.setAdapter(sectionAdapter);

		requestData();
		return view;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		// Registered in onCreate, before onCreateView sends the status request; matched by the
		// unregister in onDestroy.
		EventBus.getDefault().register(this);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(TextPair textId) {
		// Delivered on the main thread, so views are updated directly; tags other than
		// "bus_update_home" are ignored.
		switch (textId.getFirst()) {
			case "bus_update_home":
				String message = textId.getSecond();
				AnalyticsHandler.log(message);
				String mantuns = JSON.parseObject(message).getJSONObject("body")
						.getJSONObject("status").getString("mantuns"); //取回主机更新
				// The same mantuns string is parsed twice: by Gson into items here, and by
				// fastjson below to see which keys were actually sent.
				Gson gson = new Gson();
				Type type = new TypeToken<List<DistributionItem>>() {
				}.getType();
				List<DistributionItem> itemList = gson.fromJson(mantuns, type);
				if (itemList != null) {
					// An empty list marks the first reply: address 0 goes to mainItem and every
					// other entry to items, in reply order.
					if (items.size() == 0) {
						for (DistributionItem item : itemList) {
							if (item.addr == 0) {
								mainItem = item;
							} else {
								items.add(item);
							}
						}

					} else {
						//增量式更新
						JSONArray rawList = JSON.parseArray(mantuns);
						// Later replies only update entries already stored, matched by addr; new
						// addresses are not added, and entries missing from the reply keep their
						// values. A field is copied only when non-zero, or non-null for name, so 0
						// reads as "not sent". current and onoff are also copied when their key is
						// present in the raw JSON, so an explicit 0 still applies. For example,
						// {"addr":3,"onoff":0} turns entry 3 off, while {"addr":3,"power":0}
						// leaves its power unchanged. rawList index k matches itemList index k
						// because both come from the same string.
						for (int i = 0; i < items.size(); i++) {
							for (int k = 0; k < itemList.size(); k++) {
								if (items.get(i).addr == itemList.get(k).addr) {
									//更新电流
									if (itemList.get(k).current != 0 || rawList.getJSONObject(k).containsKey("current"))
										items.get(i).current = itemList.get(k).current;
									//更新漏电流
									if (itemList.get(k).leakage_current != 0)
										items.get(i).leakage_current = itemList.get(k).leakage_current;
									//更新名称
									if (itemList.get(k).name != null)
										items.get(i).name = itemList.get(k).name;
									//更新状态
									if (itemList.get(k).onoff != 0 || rawList.getJSONObject(k).containsKey("onoff"))
										items.get(i).onoff = itemList.get(k).onoff;
									//更新功率
									if (itemList.get(k).power != 0)
										items.get(i).power = itemList.get(k).power;
									//更新温度
									if (itemList.get(k).temperature != 0)
										items.get(i).temperature = itemList.get(k).temperature;
									//更新电压
									if (itemList.get(k).voltage != 0)
										items.get(i).voltage = itemList.get(k).voltage;
								}

								//更新主设备
								if (itemList.get(k).addr == 0 && mainItem == null) {
									// This address-0 check sits inside the loop over stored items,
									// so it repeats once per stored item and writes the same
									// values each time; an adopted entry becomes mainItem by
									// reference.
									mainItem = itemList.get(k);
								} else if (itemList.get(k).addr == 0) {
									// mainItem is assigned on the first fill, or by the first
									// update that carries an addr-0 entry.
									if (itemList.get(k).current != 0 || rawList.getJSONObject(k).containsKey("current"))
										mainItem.current = itemList.get(k).current;
									//更新漏电流
									if (itemList.get(k).leakage_current != 0)
										mainItem.leakage_current = itemList.get(k).leakage_current;
									//更新名称
									if (itemList.get(k).name != null)
										mainItem.name = itemList.get(k).name;
									//更新状态
									if (itemList.get(k).onoff != 0 || rawList.getJSONObject(k).containsKey("onoff"))
										mainItem.onoff = itemList.get(k).onoff;
									//更新功率
									if (itemList.get(k).power != 0)
										mainItem.power = itemList.get(k).power;
									//更新温度
									if (itemList.get(k).temperature != 0)
										mainItem.temperature = itemList.get(k).temperature;
									//更新电压
									if (itemList.get(k).voltage != 0)
										mainItem.voltage = itemList.get(k).voltage;

								}
							}
						}


					}

					// The header is bound only once an address-0 entry exists, while the grid is
					// refreshed after every parsed reply.
					if (mainItem != null) {
						bindMainItem();
					}
					sectionAdapter.notifyDataSetChanged();
				}
				break;
			default:
				break;
		}

	}

	private void bindMainItem() {
		leakageCurrentView.setText("漏电流：" + mainItem.leakage_current + "毫安");
		temperatureView.setText("温度：" + mainItem.temperature + "摄氏度");
		currentView.setText("电流：" + mainItem.current + "安");
		voltageView.setText("电压：" + mainItem.voltage + "伏");
		powerView.setText("功率：" + mainItem.power + "瓦");
		// An onoff of 0 shows the distribution_on image and any other value shows the
		// distribution_off image; the tap handler below keeps the same mapping.
		if (mainItem.onoff == 0) {
			iconView.setImageResource(R.mipmap.distribution_on_icon3x);
		} else {
			iconView.setImageResource(R.mipmap.distribution_off_icon3x);
		}

		// Each bind replaces the listener, which reads mainItem at tap time and so acts on
		// whichever entry is current then.
		iconView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				long currentTime = System.currentTimeMillis();

				// 3秒内只允许执行一次
				if ((currentTime - lastClickTime) > 3000) {

					// Only accepted taps reset the timer; a rejected tap shows a toast and sends
					// nothing.
					lastClickTime = currentTime;
					// currentAddr is set on the shared device before toSubmitJson() is called, so
					// the command is built for this entry's address.
					device.currentAddr = mainItem.addr;

					// The stored state and icon change before the command is sent; a later reply
					// carrying onoff overwrites it through the merge above.
					if (mainItem.onoff == 0) {
						mainItem.onoff = 1;
						device.setOnoff(1);
						iconView.setImageResource(R.mipmap.distribution_off_icon3x);
					} else {
						mainItem.onoff = 0;
						device.setOnoff(0);
						iconView.setImageResource(R.mipmap.distribution_on_icon3x);
					}
					GatewayClient.getInstance(getContext()).handleDeviceReport(device.toSubmitJson(), device.getGatewayId());
				} else {
					Toast.makeText(getContext(), "正在执行，请稍候...", Toast.LENGTH_SHORT).show();
				}


			}
		});
	}

	public void requestData() {

		// The reply is not returned here; this screen changes only on "bus_update_home" events.
		GatewayCommandSender.getInstance(getContext()).requestStatus(device.getId(), device.getGatewayId());
	}


	/**
	 * Grid section over the fragment's items list; each cell is inflated from
	 * distribution_home_item and bound by its position.
	 */
	private class DeviceSection extends StatelessSection {

		String title;
		List<DistributionItem> items;

		DeviceSection(String title, List<DistributionItem> items) {
			super(new SectionParameters.Builder(R.layout.distribution_home_item)
					.build());

			this.title = title;
			this.items = items;
		}

		@Override
		public int getContentItemsTotal() {
			return items.size();
		}

		@Override
		public RecyclerView.ViewHolder getItemViewHolder(View view) {
			return new ItemHolder(view);
		}

		@Override
		public void onBindItemViewHolder(RecyclerView.ViewHolder holder, final int position) {
			final ItemHolder itemHolder = (ItemHolder) holder;
			itemHolder.lineNameView.setText(items.get(position).name);
			itemHolder.leakageCurrentView.setText("漏电流：" + items.get(position).leakage_current + "毫安");
			itemHolder.temperatureView.setText("温度：" + items.get(position).temperature + "摄氏度");
			itemHolder.currentView.setText("电流：" + items.get(position).current + "安");
			itemHolder.voltageView.setText("电压：" + items.get(position).voltage + "伏");
			itemHolder.powerView.setText("功率：" + items.get(position).power + "瓦");


			itemHolder.rootView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					long currentTime = System.currentTimeMillis();
					// 3秒内只允许执行一次
					if ((currentTime - lastClickTime) > 3000) {
						// Same throttle and toggle as the header icon, but it targets this cell's
						// addr and icon.
						lastClickTime = currentTime;
						device.currentAddr = items.get(position).addr;

						if (items.get(position).onoff == 0) {
							device.setOnoff(1);
							items.get(position).onoff = 1;
							itemHolder.iconView.setImageResource(R.mipmap.distribution_off_icon3x);
						} else {
							device.setOnoff(0);
							items.get(position).onoff = 0;
							itemHolder.iconView.setImageResource(R.mipmap.distribution_on_icon3x);
						}

						GatewayClient.getInstance(getContext()).handleDeviceReport(device.toSubmitJson(), device.getGatewayId());
					} else {
						Toast.makeText(getContext(), "正在执行，请稍候...", Toast.LENGTH_SHORT).show();
					}

				}
			});
			// The icon is set from the stored onoff on every bind, so a reused holder never keeps
			// another cell's image.
			if (items.get(position).onoff == 0) {
				itemHolder.iconView.setImageResource(R.mipmap.distribution_on_icon3x);
			} else {
				itemHolder.iconView.setImageResource(R.mipmap.distribution_off_icon3x);
			}


		}


	}


	/**
	 * Holds the cell views found once in distribution_home_item, reused when the grid recycles
	 * cells.
	 */
	private class ItemHolder extends RecyclerView.ViewHolder {
		private final View rootView;
		ImageView iconView;
		private final TextView lineNameView;
		private final TextView leakageCurrentView;
		private final TextView temperatureView;
		private final TextView currentView;
		private final TextView voltageView;
		private final TextView powerView;


		ItemHolder(View itemView) {
			super(itemView);
			rootView = itemView;
			iconView = (ImageView) itemView.findViewById(R.id.img_onoff_item_icon);
			lineNameView = (TextView) itemView.findViewById(R.id.tv_line_name);
			leakageCurrentView = (TextView) itemView.findViewById(R.id.tv_leakage_current);
			temperatureView = (TextView) itemView.findViewById(R.id.tv_temperature);
			currentView = (TextView) itemView.findViewById(R.id.tv_current);
			voltageView = (TextView) itemView.findViewById(R.id.tv_voltage);
			powerView = (TextView) itemView.findViewById(R.id.tv_power);
		}
	}
}
