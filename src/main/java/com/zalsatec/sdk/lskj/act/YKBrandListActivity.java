/*
 * Shows the infrared remote brands for one device type as a letter-indexed list that can be
 * filtered by typing. onCreate reads a device MAC and a DeviceType from the intent and wires the
 * views. onResume starts BrandLoadThread while no brands are loaded. That thread asks
 * YkanIRInterface for the brands, and its callback dedupes, converts and sorts them before handing
 * them to the adapter on the UI thread. progressDialog gets message 1 before a load and 0 once it
 * ends. Tapping a brand opens YKMatchActivity with the MAC, brand id, type id and type name.
 */
package com.zalsatec.sdk.lskj.act;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dy.ustc.sortlistviewdemo.BrandAdapter;
import com.dy.ustc.sortlistviewdemo.BrandComparator;
import com.dy.ustc.sortlistviewdemo.BrandItem;
import com.dy.ustc.sortlistviewdemo.CharacterParser;
import com.dy.ustc.sortlistviewdemo.ClearEditText;
import com.dy.ustc.sortlistviewdemo.SideBar;
import com.dy.ustc.sortlistviewdemo.SortedListUtil;
import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.calvito.lskj_base.config.AppConfig;
import com.zalsatec.sdk.lskj.R;
import com.zalsatec.sdk.lskj.service.DeviceManager;
import com.calvirio.sdk.ir.YKanHttpListener;
import com.calvirio.sdk.ir.YkanIRInterface;
import com.calvirio.sdk.ir.YkanIRInterfaceImpl;
import com.calvirio.sdk.model.BaseResult;
import com.calvirio.sdk.model.Brand;
import com.calvirio.sdk.model.BrandResult;
import com.calvirio.sdk.model.DeviceType;
import com.calvirio.sdk.model.YKError;
import text.charmap.CharMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * 品牌列表Activity
 */
public class YKBrandListActivity extends YKBaseActivity {

    private String TAG = YKBrandListActivity.class.getSimpleName();
    private ListView brandListView;
    private BrandAdapter brandAdapter;
    /**
     * Starts empty so onResume knows to load; loadBrands replaces it wholesale, and filterBrands
     * treats it as the unfiltered source.
     */
    private List<BrandItem> brandItems = new ArrayList<>();
    private ClearEditText filterEdit;

    /**
     * Looked up by MAC in DeviceManager's map, so it is null when that MAC is not in the map; the
     * load thread then finishes the activity.
     */
    private GizWifiDevice gizDevice;
    // 设备类别实例, 诸如电视、电视盒、风扇等
    private DeviceType deviceType = null;
    private YkanIRInterface irInterface;
    // 右侧分类快速定位菜单
    private SideBar sideBar;
    // 显示首字母
    private TextView letterOverlay;
    /**
     * 汉字转换成拼音的类
     */
    private CharacterParser characterParser;

    /**
     * 根据拼音来排列ListView里面的数据类
     */
    private BrandComparator brandComparator;

    /**
     * Needs the layout from onCreate; the adapter starts with no data and is filled once the load
     * callback runs.
     */
    private void initViews() {
        findViewById(R.id.setting).setVisibility(View.GONE);
        findViewById(R.id.tv_name).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });

        sideBar = (SideBar) findViewById(R.id.sidrbar);
        letterOverlay = (TextView) findViewById(R.id.dialog);
        sideBar.setTextView(letterOverlay);
        // 设置右侧触摸监听
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                // 该字母首次出现的位置
                int position = brandAdapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    brandListView.setSelection(position);
                }

            }
        });

        brandListView = (ListView) findViewById(R.id.country_lvcountry);
        brandListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // position indexes the adapter's current list, which may be filtered, so the brand
                // comes from getItemAt rather than from brandItems; the device travels as its MAC.
                Intent irMatchIntent = new Intent(YKBrandListActivity.this, YKMatchActivity.class);
                irMatchIntent.putExtra("GizWifiDevice", gizDevice.getMacAddress());
                irMatchIntent.putExtra("currBrand", ((Brand) brandAdapter.getItemAt(position).getBrand()).getBid());
                irMatchIntent.putExtra("currDeviceType", deviceType.getTid());

                irMatchIntent.putExtra("type_name", deviceType.getName());
                startActivity(irMatchIntent);
            }
        });

        // Built with a null list; setBrandItems or updateListView supply data later.
        brandAdapter = new BrandAdapter(this, null);
        brandListView.setAdapter(brandAdapter);

        // 根据输入框输入值的改变来过滤搜索
        filterEdit = (ClearEditText) findViewById(R.id.filter_edit);
        // Each keystroke re-filters the full brandItems list, so deleting characters widens the
        // result again.
        filterEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                filterBrands(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Only requestType 2 does any work; any other value makes run return at once.
     */
    class BrandLoadThread extends Thread {
        private int requestType;

        public BrandLoadThread(int requestType) {
            this.requestType = requestType;
        }

        @Override
        public void run() {
            switch (requestType) {
                case 2:
                    if (deviceType != null) {

                        // onCreate already builds irInterface, so this only covers a null field.
                        if (irInterface == null) {
                            irInterface = new YkanIRInterfaceImpl(
                                    getApplicationContext());
                        }
                        // A missing device ends the screen instead of querying; finish also clears
                        // the progress signal.
                        if (irInterface != null && gizDevice != null) {
                            irInterface.getBrandsByType(gizDevice.getMacAddress(),
                                    deviceType.getTid(), new YKanHttpListener() {

                                        @Override
                                        public void onSuccess(BaseResult result) {
                                            List<Brand> rs = ((BrandResult) result)
                                                    .getRs();
                                            // Runs on the callback's thread and reassigns
                                            // brandItems there; the adapter is only updated inside
                                            // runOnUiThread, which reads the new list afterwards.
                                            loadBrands(rs);
                                            runOnUiThread(new Runnable() {

                                                @Override
                                                public void run() {
                                                    brandAdapter.setBrandItems(brandItems);
                                                }
                                            });
                                            // Success and failure both send 0, so the progress
                                            // signal is cleared either way.
                                            progressDialog.sendMessage(0);
                                        }

                                        @Override
                                        public void onFail(YKError e) {
                                            progressDialog.sendMessage(0);
                                            showToastOnUi(getString(R.string.yk_get_data_failed));
                                        }
                                    });
                        } else {
                            finish();
                        }

                    } else {
                        showToastOnUi("deviceType == null");
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 把源数据转换成品牌类列表数据, 并按字母排序
     */
    private void loadBrands(List<Brand> brands) {
        // Steps run in order: dedupe by bid, build display items, sort with brandComparator, then
        // SortedListUtil.arrange; a failed sort is only logged, and the unsorted list still goes
        // to arrange.
        brandItems = toBrandItems(brands);
        // 根据a-z进行排序源数据
        try {
            Collections.sort(brandItems, brandComparator);
        } catch (Exception e) {
            e.printStackTrace();
        }
        brandItems = SortedListUtil.arrange(brandItems);
    }


    /**
     * Empty text shows the whole list. Otherwise an item matches when its name contains the text,
     * or its pinyin in lower or upper case starts with it. So "ha" and "HA" match a name whose
     * pinyin begins "Ha", but "Ha" matches only through the substring test.
     */
    private void filterBrands(String brandName) {
        List<BrandItem> filterList = new ArrayList<BrandItem>();
        if (TextUtils.isEmpty(brandName)) {
            filterList = brandItems;
        } else {
            filterList.clear();
            for (BrandItem brandItem : brandItems) {
                String name = brandItem.getName();
                if (name.indexOf(brandName.toString()) != -1
                        || characterParser.toPinyin(name).toLowerCase()
                        .startsWith(brandName.toString())
                        || characterParser.toPinyin(name).toUpperCase()
                        .startsWith(brandName.toString())) {
                    filterList.add(brandItem);
                }
            }
        }

        // 根据a-z进行排序
        try {
            Collections.sort(filterList, brandComparator);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Results are sorted again because matches keep brandItems' order.
        brandAdapter.updateListView(filterList);
    }

    /**
     * 把源数据加工成品牌类列表数据
     */
    private List<BrandItem> toBrandItems(List<Brand> brands) {
        brands = removeDuplicateBrands(brands);
        List<BrandItem> brandItems = new ArrayList<>();
        for (Brand brand : brands) {
            BrandItem item = new BrandItem();
            item.setBrand(brand);
            // With traditionalChinese set, the shown name is CharMap-decoded, but the pinyin below
            // still comes from the undecoded brand name, so sort letters follow the original.
            if (AppConfig.traditionalChinese) {
                item.setName(CharMap.decode(brand.getName()));
            } else {
                item.setName(brand.getName());
            }

            String pinyin = characterParser.toPinyin(brand.getName());
            // Needs a non-empty pinyin, since substring(0, 1) throws on an empty string.
            String sortString = pinyin.substring(0, 1).toUpperCase();
            // 正则表达式，判断首字母是否是英文字母
            if (sortString.matches("[A-Z]")) {
                item.setSortLetters(sortString.toUpperCase());
            } else {
                item.setSortLetters("#");
            }
            brandItems.add(item);
        }
        return brandItems;
    }

    private ArrayList<Brand> removeDuplicateBrands(List<Brand> brandList) {
        // Brands count as equal when their bids match as strings; TreeSet keeps the first one
        // added and drops later duplicates. The result comes out in string order of bid, so bid 10
        // sorts before 9.
        Set<Brand> brandSet = new TreeSet<Brand>(new java.util.Comparator<Brand>() {
            @Override
            public int compare(Brand brand1, Brand brand2) {
                return String.valueOf(brand1.getBid()).compareTo(String.valueOf(brand2.getBid()));
            }
        });
        brandSet.addAll(brandList);
        return new ArrayList<Brand>(brandSet);
    }

    /**
     * Sends 0 after finishing so any progress signal is cleared, including when the load thread
     * finishes because the device is missing.
     */
    @Override
    public void finish() {
        super.finish();
        progressDialog.sendMessage(0);
    }

    /**
     * parser and comparator must exist before initViews, because the filter listener and the load
     * path both use them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yk_act_brand_list);
        ActivityCollector.getInstance().addActivity(this);
        irInterface = new YkanIRInterfaceImpl(getApplicationContext());

        Intent prevIntent = getIntent();
        String gizDeviceMac = prevIntent.getStringExtra("GizWifiDevice");
        gizDevice = DeviceManager.getInstance(getBaseContext()).deviceMap.get(gizDeviceMac);
        deviceType = prevIntent.getParcelableExtra("DeviceType");

        characterParser = CharacterParser.getInstance();
        brandComparator = new BrandComparator();

        initViews();
    }

    public void onClick(View v) {

    }

    @Override
    protected void onResume() {
        super.onResume();

        // A load that succeeds with brands is not repeated on later resumes; an empty or failed
        // result loads again on every resume.
        if (brandItems.size() <= 0) {
            progressDialog.sendMessage(1);
            new BrandLoadThread(2).start();
        }

    }

}
