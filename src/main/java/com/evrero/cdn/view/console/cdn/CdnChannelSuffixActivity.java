/*
 * Lets the user choose file suffixes from four grids (static files, audio, images, video) and a
 * free-text field, starting from a comma-separated "suffix" extra and returning an updated
 * comma-separated string. _OnInit resets and re-marks the checked flags on the shared static
 * suffixList, puts unknown entries into the text field, then builds one adapter per type from that
 * list. Taps toggle flags directly on the shared entity objects. The right title button joins the
 * checked names, adds the validated free text and finishes with RESULT_FIRST_USER. The left button
 * finishes with RESULT_OK and no data.
 */
package com.evrero.cdn.view.console.cdn;

import Fast.Adapter.V1Adapter;
import Fast.Adapter.ViewHolder;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evrero.app.R;
import com.evrero.cdn.utils.Utils;
import com.evrero.cdn.view.BaseActivity;
import com.evrero.cdn.view.console.entity.SuffixEntity;
import com.evrero.cdn.widget.ScrollerContainGridView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 文件后缀选择
 */
@SuppressLint("InflateParams")
public class CdnChannelSuffixActivity extends BaseActivity implements
		View.OnClickListener {

	/** 文件类型 1.静态 2.音频 3.图片 4.视频 **/
	static List<SuffixEntity> suffixList = Arrays.asList(
			new SuffixEntity("html", false, 1),
			new SuffixEntity("htm", false, 1),
			new SuffixEntity("shtml", false, 1),
			new SuffixEntity("js", false, 1),
			new SuffixEntity("css", false, 1),
			new SuffixEntity("iso", false, 1),
			new SuffixEntity("zip", false, 1),
			new SuffixEntity("rar", false, 1),
			new SuffixEntity("exe", false, 1),
			new SuffixEntity("xml", false, 1),
			new SuffixEntity("txt", false, 1), 
			new SuffixEntity("7z", false, 1),
			
			new SuffixEntity("mid", false, 2),
			new SuffixEntity("mp3", false, 2),
			new SuffixEntity("wma", false, 2),
			new SuffixEntity("wav", false, 2),
			new SuffixEntity("ape", false, 2),
			 
			new SuffixEntity("jpg", false, 3),
			new SuffixEntity("jpeg", false, 3),
			new SuffixEntity("gif", false, 3),
			new SuffixEntity("png", false, 3),
			new SuffixEntity("bmp", false, 3),
			new SuffixEntity("psd", false, 3),
			new SuffixEntity("ttf", false, 3),
			new SuffixEntity("pix", false, 3),
			new SuffixEntity("tiff", false, 3),
			
			new SuffixEntity("wmv", false, 4),
			new SuffixEntity("asf", false, 4),
			new SuffixEntity("asx", false, 4),
			new SuffixEntity("rm", false, 4),
			new SuffixEntity("ra", false, 4),
			new SuffixEntity("ram", false, 4),
			new SuffixEntity("rmvb", false, 4),
			new SuffixEntity("mp4", false, 4),
			new SuffixEntity("avi", false, 4),
			new SuffixEntity("mpg", false, 4),
			new SuffixEntity("mov", false, 4),
			new SuffixEntity("flv", false, 4),
			new SuffixEntity("swf", false, 4)
			);

	/**
	 * One adapter per type code (1 to 4). Each holds the same SuffixEntity objects as suffixList,
	 * so a flag toggled through an adapter is also seen in the static list.
	 */
	private V1Adapter<SuffixEntity> dataStaticSuffix = null;
	private V1Adapter<SuffixEntity> dataAudioSuffix = null;
	private V1Adapter<SuffixEntity> dataPicSuffix = null;
	private V1Adapter<SuffixEntity> dataVedioSuffix = null;
	
	@Override
	protected View getTopView() {
		// Both title buttons share this activity as listener; onClick tells them apart by view id.
		View topView = inflater.inflate(R.layout.view_title_suffix_edit, null);
		__.get(topView, R.id.title_left_btn).setOnClickListener(this);
		__.get(topView, R.id.title_right_btn).setOnClickListener(this);
		return topView;
	}

	/**
	 * _OnInit binds adapters to these grids and may fill otherEd, so they must be assigned in
	 * getCenterView before _OnInit uses them.
	 */
	private ScrollerContainGridView staticGv;
	private ScrollerContainGridView audioGv;
	private ScrollerContainGridView picGv;
	private ScrollerContainGridView vedioGv;
	private EditText otherEd;

	@Override
	protected View getCenterView() {
		View centerView = inflater.inflate(
				R.layout.activity_channel_suffix_edit, null);

		staticGv = (ScrollerContainGridView) __.get(centerView, R.id.gv_static);
		audioGv = (ScrollerContainGridView) __.get(centerView, R.id.gv_audio);
		picGv = (ScrollerContainGridView) __.get(centerView, R.id.gv_pic);
		vedioGv = (ScrollerContainGridView) __.get(centerView, R.id.gv_vedio);
		otherEd = (EditText) __.get(centerView, R.id.ed_other);
		// Validation runs only when focus leaves the field, and only on non-empty text. The error
		// background then stays until the field regains focus, which resets it to normal.
		otherEd.setOnFocusChangeListener(new View.OnFocusChangeListener() {// 焦点变化事件

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					otherEd.setBackgroundResource(R.drawable.bg_edittext_normal);
				} else {
					String otherSuffix = otherEd.getText().toString().trim();
					if (!otherSuffix.equals("")
							&& !Utils.checkSuffix(otherSuffix)) {
						otherEd.setBackgroundResource(R.drawable.bg_edittext_error);
					}
				}
			}
		});
		return centerView;
	}

	@Override
	protected void _OnInit() {
		super._OnInit();

		// 清除上次打开时留下的选中状态
		for (SuffixEntity suffixEntity : suffixList) {
			// suffixList is static, so its entities outlive this activity. Flags set during an
			// earlier opening would otherwise show as preselected.
			suffixEntity.setIs_checked(false);
		}

		// The extra is split on commas and matched exactly, with no trimming and with case kept.
		// For example, "jpg,mp4,abc" checks jpg and mp4; abc matches no entity.
		String suffix = getIntent().getStringExtra("suffix");
		if (!"".equals(suffix)) {
			String[] suffixArr = suffix.split(",");
			for (SuffixEntity suffixEntity : suffixList) {
				// 将选中的后缀设为true
				for (String element : suffixArr) {
					if (suffixEntity.getName().equals(element)) {
						suffixEntity.setIs_checked(true);
					}
				}
			}

			// Collects the entries that match no known name, keeping their order and any
			// duplicates. For example, "jpg,abc,def" builds "abc,def,", and the trailing comma is
			// cut below to give "abc,def" in otherEd.
			String suffixOther = "";
			for (String element : suffixArr) {
				boolean flag = false;
				for (SuffixEntity suffixEntity : suffixList) {
					if (element.equals(suffixEntity.getName())) {
						flag = true;
					}
				}
				if (!flag) {
					suffixOther += element + ",";
				}
			}

			if (!"".equals(suffixOther)) {
				suffixOther = suffixOther.substring(0,
						suffixOther.length() - 1);
				otherEd.setText(suffixOther);
			}
		}

		// The adapters are built after the flags are set, so the first render already shows the
		// incoming selection.
		initStaticSuffix();
		initAudioSuffix();
		initPicSuffix();
		initVedioSuffix();
	}
	
	/**
	 * Builds the adapter for type code 1. The three sibling methods repeat this pattern and differ
	 * only in type code, grid and field.
	 */
	private void initStaticSuffix() {
		dataStaticSuffix = new V1Adapter<SuffixEntity>(CurrContext, R.layout.item_cdn_domain_type);
		dataStaticSuffix.bindTo(staticGv);
		dataStaticSuffix
				.bindListener(new V1Adapter.V1AdapterListener<SuffixEntity>() {

					@Override
					public void Item_Click(ViewHolder view, SuffixEntity src,
							int position) {
						// Flips the flag on the shared entity itself. edit puts the same object
						// back at its position, and the notify redraws the grid so Item_View picks
						// the new colours.
						src.setIs_checked(!src.isIs_checked());
						dataStaticSuffix.edit(position, src);
						dataStaticSuffix.notifyDataSetChanged();
					}

					@Override
					public void Item_View(ViewHolder view, SuffixEntity src,
							int position) {
						// A checked item gets the pressed background and white text; an unchecked
						// one gets the normal background and normal text colour.
						view.setText(R.id.tv_name, src.getName());

						if (src.isIs_checked()) {
							view.get(R.id.rel_domain_type)
									.setBackgroundResource(
											R.drawable.bg_cdn_channel_item_pressed);
							((TextView) view.get(R.id.tv_name))
									.setTextColor(getResources().getColor(
											R.color.white));
						} else {
							view.get(R.id.rel_domain_type)
									.setBackgroundResource(
											R.drawable.bg_cdn_channel_item_normal);
							((TextView) view.get(R.id.tv_name))
									.setTextColor(getResources().getColor(
											R.color.txt_color_normal));

						}
					}
				});

		// Filters suffixList by type code in declaration order, so grid order follows the static
		// list.
		List<SuffixEntity> staticList = new ArrayList<SuffixEntity>();
		for (SuffixEntity suffixEntity : suffixList) {
			if (1 == suffixEntity.getType()) {
				staticList.add(suffixEntity);
			}
		}
		dataStaticSuffix.add(staticList);
		dataStaticSuffix.notifyDataSetChanged();
	}
	
	/**
	 * Same as initStaticSuffix, for type code 2.
	 */
	private void initAudioSuffix() {
		dataAudioSuffix = new V1Adapter<SuffixEntity>(CurrContext, R.layout.item_cdn_domain_type);
		dataAudioSuffix.bindTo(audioGv);
		dataAudioSuffix
				.bindListener(new V1Adapter.V1AdapterListener<SuffixEntity>() {

					@Override
					public void Item_Click(ViewHolder view, SuffixEntity src,
							int position) {
						src.setIs_checked(!src.isIs_checked());
						dataAudioSuffix.edit(position, src);
						dataAudioSuffix.notifyDataSetChanged();
					}

					@Override
					public void Item_View(ViewHolder view, SuffixEntity src,
							int position) {
						view.setText(R.id.tv_name, src.getName());

						if (src.isIs_checked()) {
							view.get(R.id.rel_domain_type)
									.setBackgroundResource(
											R.drawable.bg_cdn_channel_item_pressed);
							((TextView) view.get(R.id.tv_name))
									.setTextColor(getResources().getColor(
											R.color.white));
						} else {
							view.get(R.id.rel_domain_type)
									.setBackgroundResource(
											R.drawable.bg_cdn_channel_item_normal);
							((TextView) view.get(R.id.tv_name))
									.setTextColor(getResources().getColor(
											R.color.txt_color_normal));

						}
					}
				});

		List<SuffixEntity> audioList = new ArrayList<SuffixEntity>();
		for (SuffixEntity suffixEntity : suffixList) {
			if (2 == suffixEntity.getType()) {
				audioList.add(suffixEntity);
			}
		}
		dataAudioSuffix.add(audioList);
		dataAudioSuffix.notifyDataSetChanged();
	}
	
	/**
	 * Same as initStaticSuffix, for type code 3.
	 */
	private void initPicSuffix() {
		dataPicSuffix = new V1Adapter<SuffixEntity>(CurrContext, R.layout.item_cdn_domain_type);
		dataPicSuffix.bindTo(picGv);
		dataPicSuffix
				.bindListener(new V1Adapter.V1AdapterListener<SuffixEntity>() {

					@Override
					public void Item_Click(ViewHolder view, SuffixEntity src,
							int position) {
						src.setIs_checked(!src.isIs_checked());
						dataPicSuffix.edit(position, src);
						dataPicSuffix.notifyDataSetChanged();
					}

					@Override
					public void Item_View(ViewHolder view, SuffixEntity src,
							int position) {
						view.setText(R.id.tv_name, src.getName());

						if (src.isIs_checked()) {
							view.get(R.id.rel_domain_type)
									.setBackgroundResource(
											R.drawable.bg_cdn_channel_item_pressed);
							((TextView) view.get(R.id.tv_name))
									.setTextColor(getResources().getColor(
											R.color.white));
						} else {
							view.get(R.id.rel_domain_type)
									.setBackgroundResource(
											R.drawable.bg_cdn_channel_item_normal);
							((TextView) view.get(R.id.tv_name))
									.setTextColor(getResources().getColor(
											R.color.txt_color_normal));

						}
					}
				});

		List<SuffixEntity> picList = new ArrayList<SuffixEntity>();
		for (SuffixEntity suffixEntity : suffixList) {
			if (3 == suffixEntity.getType()) {
				picList.add(suffixEntity);
			}
		}
		dataPicSuffix.add(picList);
		dataPicSuffix.notifyDataSetChanged();
	}
	
	/**
	 * Same as initStaticSuffix, for type code 4.
	 */
	private void initVedioSuffix() {
		dataVedioSuffix = new V1Adapter<SuffixEntity>(CurrContext, R.layout.item_cdn_domain_type);
		dataVedioSuffix.bindTo(vedioGv);
		dataVedioSuffix
				.bindListener(new V1Adapter.V1AdapterListener<SuffixEntity>() {

					@Override
					public void Item_Click(ViewHolder view, SuffixEntity src,
							int position) {
						src.setIs_checked(!src.isIs_checked());
						dataVedioSuffix.edit(position, src);
						dataVedioSuffix.notifyDataSetChanged();
					}

					@Override
					public void Item_View(ViewHolder view, SuffixEntity src,
							int position) {
						view.setText(R.id.tv_name, src.getName());

						if (src.isIs_checked()) {
							view.get(R.id.rel_domain_type)
									.setBackgroundResource(
											R.drawable.bg_cdn_channel_item_pressed);
							((TextView) view.get(R.id.tv_name))
									.setTextColor(getResources().getColor(
											R.color.white));
						} else {
							view.get(R.id.rel_domain_type)
									.setBackgroundResource(
											R.drawable.bg_cdn_channel_item_normal);
							((TextView) view.get(R.id.tv_name))
									.setTextColor(getResources().getColor(
											R.color.txt_color_normal));

						}
					}
				});

		List<SuffixEntity> vedioList = new ArrayList<SuffixEntity>();
		for (SuffixEntity suffixEntity : suffixList) {
			if (4 == suffixEntity.getType()) {
				vedioList.add(suffixEntity);
			}
		}
		dataVedioSuffix.add(vedioList);
		dataVedioSuffix.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Leaves without putting a "suffix" extra, so the caller receives RESULT_OK with no data.
		case R.id.title_left_btn:
			setResult(RESULT_OK);
			finish();
			break;
		case R.id.title_right_btn:

			// Checked names are appended grid by grid (static, audio, image, video), each followed
			// by a comma. The result therefore follows that order, not the order of the incoming
			// extra.
			StringBuffer buf = new StringBuffer();

			for (SuffixEntity staticItem : dataStaticSuffix.getList()) {
				if (staticItem.isIs_checked()) {
					buf.append(staticItem.getName()).append(",");
				}
			}

			for (SuffixEntity audioItem : dataAudioSuffix.getList()) {
				if (audioItem.isIs_checked()) {
					buf.append(audioItem.getName()).append(",");
				}
			}

			for (SuffixEntity picItem : dataPicSuffix.getList()) {
				if (picItem.isIs_checked()) {
					buf.append(picItem.getName()).append(",");
				}
			}

			for (SuffixEntity vedioItem : dataVedioSuffix.getList()) {
				if (vedioItem.isIs_checked()) {
					buf.append(vedioItem.getName()).append(",");
				}
			}
			

			String otherSuffix = otherEd.getText().toString().trim();
			if (!otherSuffix.equals("")) {
				// Invalid free text marks the field with the error background, moves focus to it
				// and returns without finishing. The partly built buffer is dropped so the user
				// can correct the text and press again.
				if (!Utils.checkSuffix(otherSuffix)) {
					otherEd.setBackgroundResource(R.drawable.bg_edittext_error);
					editFocus(otherEd);
					return;
				} else {
					// The trimmed text is appended as typed, with no comma after it. How it may be
					// formatted is decided by Utils.checkSuffix.
					buf.append(otherSuffix);
				}
			}
			
			String suffix = buf.toString();
			// Removes the comma left by the last checked name when no free text was appended. For
			// example, "jpg,mp4," becomes "jpg,mp4". With nothing checked and no free text, the
			// result is the empty string.
			if (suffix.length() > 0 && suffix.endsWith(",")) {
				suffix = suffix.substring(0, suffix.length() - 1);
			}

			Intent data = new Intent();
			data.putExtra("suffix", suffix);

			// RESULT_FIRST_USER carries the new list, which separates a save from the left
			// button's RESULT_OK.
			setResult(RESULT_FIRST_USER, data);
			finish();
			break;

		default:
			break;
		}
	}
}
