/*
 * Lets the user choose a CPU and memory configuration, either as a preset plan or item by item,
 * and hands the chosen CPU and memory entities back to the caller. Three grids show plans, CPUs
 * and memories, each through its own V1Adapter. The grids share cpuId, memId, relateMem, cpu and
 * mem. Picking a plan sets the ids and calls refreshCpu, which re-marks the CPU grid and rebuilds
 * the memory grid. Picking a CPU clears the plan marks and rebuilds the memory grid from that
 * CPU's relateMem. The right title button returns cpu and mem with result code 105.
 */
package com.evrero.cdn.view.console.instance;

import Fast.Adapter.V1Adapter;
import Fast.Adapter.ViewHolder;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.evrero.app.R;
import com.evrero.cdn.entity.InstanceCpuEntity;
import com.evrero.cdn.entity.InstanceMemEntity;
import com.evrero.cdn.entity.InstancePlanEntity;
import com.evrero.cdn.model.ConsoleInstanceModel;
import com.evrero.cdn.utils.DalUtil;
import com.evrero.cdn.view.BaseActivity;
import com.evrero.cdn.widget.ScrollerContainGridView;

import java.util.ArrayList;
import java.util.List;

/**
 * 实例列表-详情-cpu-mem-plan
 * 
 */
@SuppressLint("InflateParams")
public class InstanceConfigureSetActivity extends BaseActivity implements
		View.OnClickListener {
	// 配置单列表 || CPU列表 || MEM列表
	private ScrollerContainGridView planGv, cpuGv, memGv;
	/**
	 * Each adapter is created by its init method; initMem replaces dataMem with a new adapter
	 * every time it runs.
	 */
	private V1Adapter<InstancePlanEntity> dataPlan = null;// 数据源 - plan
	private V1Adapter<InstanceCpuEntity> dataCpu = null;// 数据源 - cpu
	private V1Adapter<InstanceMemEntity> dataMem = null;// 数据源 - mem
	// 查询参数 || cpu || mem
	private int cpuId = 0, memId = 0;
	/**
	 * Comma-separated memory ids allowed for the selected CPU; while it stays empty, initMem puts
	 * no memory items in the grid.
	 */
	private String relateMem = "";
	/**
	 * Returned on confirm; replaced on a CPU click, in initCpu when an id matches, and in
	 * refreshCpu.
	 */
	private InstanceCpuEntity cpu = null;// 选择cpu Entity
	private InstanceMemEntity mem = null;// 选择mem Entity

	// 是否为默认
	private boolean isDefault = false;

	@Override
	protected View getTopView() {
		View topView = inflater.inflate(R.layout.view_title_instance_configure_set, null);
		__.get(topView, R.id.title_left_btn).setOnClickListener(this);
		__.get(topView, R.id.title_right_btn).setOnClickListener(this);
		return topView;
	}

	@Override
	protected View getCenterView() {
		View centerView = inflater.inflate(R.layout.activity_instance_configure_set, null);
		planGv = (ScrollerContainGridView) __.get(centerView, R.id.gv_suggestion);
		cpuGv = (ScrollerContainGridView) __.get(centerView, R.id.gv_cpu);
		memGv = (ScrollerContainGridView) __.get(centerView, R.id.gv_mem);
		return centerView;
	}

	@Override
	protected void _OnInit() {
		super._OnInit();
		// 获取 cpu/mem 数据
		cpu = (InstanceCpuEntity) this.getIntent().getSerializableExtra("cpu");
		// Both extras are cast straight to the entity types, so the caller must put these
		// serializable entities under "cpu" and "mem".
		mem = (InstanceMemEntity) this.getIntent().getSerializableExtra("mem");
		// Without both extras there is nothing to preselect, so the screen closes.
		if(cpu != null && mem != null){
			// A 1-core / 1024 pair counts as the default: the ids stay 0 so initPlan takes them
			// from the first plan, while any other pair is preselected by its own ids.
			if(cpu.getVolume() == 1 && mem.getVolume() == 1024){
				isDefault = true;
			}else {
				cpuId = cpu.getId();
				memId = mem.getId();
			}
			// The order is required: initPlan may set cpuId/memId, initCpu uses cpuId to set
			// relateMem, and initMem filters by relateMem and memId.
			initPlan();// 初始化配置组合
			initCpu();// 初始化CPU
			initMem();// 初始化MEm
		}else{
			this.finish();
		}
	}
	
	/**
	 * 初始化配置组合
	 */
	private void initPlan(){
		// 初始化适配器
		dataPlan = new V1Adapter<InstancePlanEntity>(CurrContext, R.layout.item_cdn_domain_type);
		dataPlan.bindTo(planGv);
		// 绑定
		dataPlan.bindListener(new V1Adapter.V1AdapterListener<InstancePlanEntity>() {
			@Override
			public void Item_Click(ViewHolder view, InstancePlanEntity src,
					int position) {
				// 选择中,除其他选项false
				for (int i = 0; i < dataPlan.getCount(); i++) {
					// Exactly one plan stays checked, the clicked position.
					if (i != position) {
						dataPlan.get(i).setIs_checked(false);
					} else {
						dataPlan.get(i).setIs_checked(true);
					}
				}
				// The plan only holds the ids; refreshCpu turns them into the checked CPU entity
				// and a rebuilt memory list.
				cpuId = src.getCpu().getId();
				memId = src.getMem().getId();
				refreshCpu();
				// 刷新
				dataPlan.notifyDataSetChanged();
			}

			@Override
			public void Item_View(ViewHolder view, InstancePlanEntity src, int position) {
				view.setText(R.id.tv_name, src.getName() );
				if(src.isIs_checked()){
					view.get(R.id.rel_domain_type).setBackgroundResource(R.drawable.bg_cdn_channel_item_pressed);
					((TextView) view.get(R.id.tv_name)).setTextColor(getResources().getColor(R.color.white));
				}else {
					view.get(R.id.rel_domain_type).setBackgroundResource(R.drawable.bg_cdn_channel_item_normal);
					((TextView) view.get(R.id.tv_name)).setTextColor(getResources().getColor(R.color.txt_color_normal));
				}
			}
		});
		
		List<ConsoleInstanceModel.InstancePlan> planLists = DalUtil.getInstancePlanList(CurrContext);
		List<InstancePlanEntity> plans = new ArrayList<InstancePlanEntity>();
		for (ConsoleInstanceModel.InstancePlan plan : planLists) {
			InstancePlanEntity item = new InstancePlanEntity();
			item.setId(plan.id);
			item.setName(plan.name);
			InstancePlanEntity.Cpu mCpu = new InstancePlanEntity.Cpu(plan.cpu_id);
			item.setCpu(mCpu);
			InstancePlanEntity.Mem mem = new InstancePlanEntity.Mem(plan.mem_id);
			item.setMem(mem);
			// Only in the default case is the first plan from DalUtil marked checked and its ids
			// adopted; later plans never overwrite them.
			if(plan.equals(planLists.get(0)) && isDefault){
				item.setIs_checked(true);
				cpuId = plan.cpu_id;
				memId = plan.mem_id;
			}
			plans.add(item);
		}
		dataPlan.add(plans);
		dataPlan.notifyDataSetChanged();
	}
	
	/**
	 * 初始化CPU
	 */
	private void initCpu(){
		// 初始化适配器
		dataCpu = new V1Adapter<InstanceCpuEntity>(CurrContext, R.layout.item_cdn_domain_type);
		dataCpu.bindTo(cpuGv);
				  
		// 绑定
		dataCpu.bindListener(new V1Adapter.V1AdapterListener<InstanceCpuEntity>() {

			@Override
			public void Item_Click(ViewHolder view, InstanceCpuEntity src, int position) {
				// 选择中,除其他选项false
				for (int i = 0; i < dataCpu.getCount(); i++) {
					if (i != position) {
						dataCpu.get(i).setIs_checked(false);
					} else {
						dataCpu.get(i).setIs_checked(true);
					}
				}
				cpu = src;
				// Only a different CPU changes anything: the plan marks are cleared, and memId is
				// reset to 0 so initMem checks the first allowed memory.
				if( cpu.getId() != cpuId){
					for (int i = 0; i < dataPlan.getCount(); i++) {
						dataPlan.get(i).setIs_checked(false);
					}
					dataPlan.notifyDataSetChanged();
					cpuId = src.getId();
					relateMem = src.getRelate_mem();
					memId = 0;
					// 刷新
					dataCpu.notifyDataSetChanged();
					// Rebuilds the memory grid with a new adapter bound to memGv, filtered by the
					// new relateMem.
					initMem();
				}
			}

			@Override
			public void Item_View(ViewHolder view, InstanceCpuEntity src, int position) {
				view.setText(R.id.tv_name, src.getVolume()+"核");
				if(src.isIs_checked()){
					view.get(R.id.rel_domain_type).setBackgroundResource(R.drawable.bg_cdn_channel_item_pressed);
					((TextView) view.get(R.id.tv_name)).setTextColor(getResources().getColor(R.color.white));
				}else {
					view.get(R.id.rel_domain_type).setBackgroundResource(R.drawable.bg_cdn_channel_item_normal);
					((TextView) view.get(R.id.tv_name)).setTextColor(getResources().getColor(R.color.txt_color_normal));
				}
			}
		});
		List<ConsoleInstanceModel.InstanceCpu> cpuList = DalUtil.getCpuList(CurrContext);
		List<InstanceCpuEntity> cpus = new ArrayList<InstanceCpuEntity>();
		for (ConsoleInstanceModel.InstanceCpu mCpu : cpuList) {
			// The CPU whose id equals cpuId is checked and becomes cpu. When cpuId is 0, no CPU is
			// checked and relateMem keeps its previous value.
			if(mCpu.id == cpuId){
				cpu = new InstanceCpuEntity(mCpu.id, mCpu.volume, mCpu.relate_mem, mCpu.mem_volume, mCpu.status, true);
				cpus.add(cpu);
				relateMem = mCpu.relate_mem;
			}else {
				cpus.add(new InstanceCpuEntity(mCpu.id, mCpu.volume, mCpu.relate_mem, mCpu.mem_volume, mCpu.status, false));
			}
		}
		dataCpu.add(cpus);
		dataCpu.notifyDataSetChanged();			  
	}
	
	/**
	 * 初始化Mem
	 */
	private void initMem(){
		// 初始化适配器
		dataMem = new V1Adapter<InstanceMemEntity>(CurrContext, R.layout.item_cdn_domain_type);
		dataMem.bindTo(memGv);
				  
		// 绑定
		dataMem.bindListener(new V1Adapter.V1AdapterListener<InstanceMemEntity>() {

			@Override
			public void Item_Click(ViewHolder view, InstanceMemEntity src,
					int position) {
				// 选择中,除其他选项false
				for (int i = 0; i < dataMem.getCount(); i++) {
					if (i != position) {
						dataMem.get(i).setIs_checked(false);
					} else {
						dataMem.get(i).setIs_checked(true);
					}
				}
				mem = src;
				// Choosing a memory that is not the current one means the preset plan no longer
				// applies, so its marks are cleared.
				if( mem.getId() != memId ){
					for (int i = 0; i < dataPlan.getCount(); i++) {
						dataPlan.get(i).setIs_checked(false);
					}
					dataPlan.notifyDataSetChanged();
				}
				memId = src.getId();
				// 刷新
				dataMem.notifyDataSetChanged();
			}

			@Override
			public void Item_View(ViewHolder view, InstanceMemEntity src,
					int position) {
				// Integer division is used: 2048 shows "2G", 1536 shows "1G", 512 shows "512M".
				if(src.getVolume()>=1024){
					int memory = src.getVolume()/1024;
					view.setText(R.id.tv_name, memory+"G");
				}else{
					view.setText(R.id.tv_name, src.getVolume()+"M");
				}
				if(src.isIs_checked()){
					view.get(R.id.rel_domain_type).setBackgroundResource(R.drawable.bg_cdn_channel_item_pressed);
					((TextView) view.get(R.id.tv_name)).setTextColor(getResources().getColor(R.color.white));
				}else {
					view.get(R.id.rel_domain_type).setBackgroundResource(R.drawable.bg_cdn_channel_item_normal);
					((TextView) view.get(R.id.tv_name)).setTextColor(getResources().getColor(R.color.txt_color_normal));
				}
			}
		});
		List<ConsoleInstanceModel.InstanceMem> memList = DalUtil.getMemList(CurrContext);
		List<InstanceMemEntity> mems = new ArrayList<InstanceMemEntity>();
		// cpu配置修改
		if(!"".equals(relateMem)){
			String[] memArr = relateMem.split(",");
			int length = memArr.length;
			for (ConsoleInstanceModel.InstanceMem mMem : memList) {
				for (int i = 0; i < length; i++) {
					if( mMem.id == Integer.parseInt(memArr[i])){
						// The memory matching memId is checked and becomes mem, so an earlier
						// selection survives the rebuild.
						if(memId == mMem.id){
							mem = new InstanceMemEntity(mMem.id, mMem.volume, true);
							mems.add(mem);
						}else {
							mems.add(new InstanceMemEntity(mMem.id, mMem.volume, false));
						}
					}
				}
				
			}
		}
		// 未选内存时默认选中第一项
		if(memId == 0){
			for ( InstanceMemEntity item : mems) {
				item.setIs_checked(true);
				mem = item;
				break;
			}
		}
		dataMem.add(mems);
		dataMem.notifyDataSetChanged();			  
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_btn:
			this.finish();
			break;
		case R.id.title_right_btn:
			// 回传当前配置 CPu&&Mem
			Intent data = new Intent();
			data.putExtra("cpu", cpu);
			data.putExtra("mem", mem);
			// The caller reads result code 105 and the "cpu" and "mem" extras, the same keys it
			// passed in.
			setResult(105, data);
			this.finish();
			break;
		default:
			break;
		}
	}
// ============================ 刷新 ===========================================	
	
	// 选择单配置：修改cpu列表状态
	private void refreshCpu(){
		// Marks the CPU with id cpuId and copies it into cpu and relateMem. If no id matches,
		// every CPU is unchecked and both fields keep their old values.
		for (int i = 0; i < dataCpu.getCount(); i++) {
			if(dataCpu.get(i).getId() == cpuId ){
				dataCpu.get(i).setIs_checked(true);
				cpu = dataCpu.get(i);
				relateMem = dataCpu.get(i).getRelate_mem();
			}else {
				dataCpu.get(i).setIs_checked(false);
			}
		}
		// 刷新
		dataCpu.notifyDataSetChanged();
		// Must run after relateMem is updated, because initMem filters by it.
		initMem();
	}
}
