/*
 * Lays out templates as pages of a fixed row-by-column grid inside a ViewPager, with one
 * GridLayout per page. Each cell maps to an absolute index into templateList. initTemplateItem
 * turns that index into a real template, a synthetic new-template entry or a nameless placeholder.
 * setIconContent then renders the cell and wires its click to OnTemplateClickListener with the
 * same index. getCount decides how many pages are needed, reserving a cell for the new-template
 * entry unless justBizTemplates is set.
 */
package com.seltetro.patient.recordlist;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import androidx.gridlayout.widget.GridLayout;
import androidx.viewpager.widget.PagerAdapter;

import com.drarorel.dossier.R;
import com.drarorel.dossier.application.XSLApplicationLike;
import com.drarorel.dossier.util.AppUrls;
import com.seltetro.patient.model.template.Template;
import com.seltetro.views.DynamicIcon;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.imageloader.XSLImageLoader;
import com.obleren.base.utils.ScreenUtil;

import java.util.List;

/**
 * ViewPager Adapter
 */
public class BottomPagerAdapter extends PagerAdapter {
    /**
     * Held by reference; getTemplateList hands back this same list.
     */
    List<Template> templateList;
    int rowCount = 2;
    int columnCount = 4;
    private OnTemplateClickListener listener;
    private boolean justBizTemplates; // 只是业务病历，不追加“新建模板”项

    public BottomPagerAdapter(List<Template> templateList, int rowCount, int columnCount, OnTemplateClickListener listener,
                              boolean justBizTemplates) {
        this.templateList = templateList;
        this.rowCount = rowCount;
        this.columnCount = columnCount;
        this.listener = listener;
        this.justBizTemplates = justBizTemplates;
    }

    @Override
    public int getCount() {
        // With justBizTemplates this is a ceiling division: 9 templates on 2x4 pages give
        // (9-1)/8+1 = 2 pages. An empty list still gives (0-1)/8+1 = 1 page, because integer
        // division truncates toward zero. Otherwise size/a+1 leaves room for the new-template
        // entry at index size: 8 templates give 2 pages, with that entry first on page two.
        int a = rowCount * columnCount;
        if (justBizTemplates) {
            return (templateList.size() - 1) / a + 1;
        } else {
            return (templateList.size() / a) + 1;
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(final ViewGroup container, int index) {
        GridLayout gridLayout = new GridLayout(container.getContext());
        int padding = ScreenUtil.dip2px(container.getContext(), 10.0F);
        // The grid is attached before its params are read, because addView assigns default layout
        // params from the container, so getLayoutParams returns an object to edit.
        container.addView(gridLayout);
        gridLayout.setColumnCount(columnCount);
        gridLayout.setRowCount(rowCount);
        gridLayout.setPadding(padding, 0, padding, 0);

        ViewGroup.LayoutParams layoutParams = gridLayout.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        gridLayout.setLayoutParams(layoutParams);

        for (int i = 0; i < rowCount; i++) {
            for (int m = 0; m < columnCount; m++) {
                // Absolute index of this cell, page first, then row-major. On page 1 of a 2x4
                // grid, row 1, column 2 gives 8 + 4 + 2 = 14.
                int p = (rowCount * index) * columnCount + (columnCount * i + m);
                Template template = initTemplateItem(p);
                DynamicIcon singleIcon = new DynamicIcon(container.getContext());
                setIconContent(gridLayout, i, m, singleIcon, template, p);
            }
        }

        // The grid itself is the page key, which is why isViewFromObject compares by identity and
        // destroyItem removes it directly.
        return gridLayout;
    }

    /**
     * Returns the list entry at position. Index size becomes a new-template entry only when
     * justBizTemplates is false. Any later index becomes an empty Template, which fills out the
     * last page and is hidden by setIconContent.
     */
    private Template initTemplateItem(int position) {
        Template template;
        if (justBizTemplates) {
            if (position > templateList.size() - 1) {
                // just biz page element is nothing.
                template = new Template();
            } else {
                template = templateList.get(position);
            }
        } else {
            if (position < templateList.size()) {
                template = templateList.get(position);
            } else if (position == templateList.size()) {
                template = new Template();
                template.setTemplateId(Template.NEW_TEMPLATE_ID);
                template.setName(XSLApplicationLike.getInstance().getString(R.string.create_new_template));
            } else {
                template = new Template();
            }
        }

        return template;
    }

    private void setIconContent(GridLayout gridLayout, int rowIndex, int columnIndex, DynamicIcon icon,
                                final Template template, final int position) {
        String templateTitle = template.getName();
        if (TextUtils.isEmpty(templateTitle)) {
            // INVISIBLE, not GONE, so the placeholder still takes part in layout.
            icon.setVisibility(View.INVISIBLE);
        }
        GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams(GridLayout.spec(rowIndex, 1, 1.0F),
                GridLayout.spec(columnIndex, 1, 1.0F));
        gridLayout.addView(icon, layoutParams);
        layoutParams.setGravity(Gravity.CENTER_HORIZONTAL);
        icon.setGravity(Gravity.CENTER);
        icon.setText(templateTitle);

        // Built-in drawables serve the common and new-template ids; any other template loads its
        // icon URL, after redirect mapping, through XSLImageLoader.
        if (Template.CURRENCY_TEMPLATE_ID.equals(template.getTemplateId())) {
            icon.getIconImage().setImageResource(R.drawable.common_template);
        } else if (Template.NEW_TEMPLATE_ID.equals(template.getTemplateId())) {
            icon.getIconImage().setImageResource(R.drawable.add_template);
        } else {
            String templateIcon = AppUrls.getRedirectUrl(icon.getContext(), template.getIcon());
            XSLImageLoader.getInstance().displayImage(icon.getIconImage(), templateIcon, null, null);
        }
        // The click reports the absolute index computed in instantiateItem, not the cell's place
        // on its page.
        icon.setOnClickListener(v -> {
            if (listener != null) {
                listener.onClick(template, position);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    public List<Template> getTemplateList() {
        return templateList;
    }

    public interface OnTemplateClickListener {
        void onClick(Template template, int position);
    }
}
