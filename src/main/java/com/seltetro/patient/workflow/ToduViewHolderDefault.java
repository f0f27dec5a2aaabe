package com.seltetro.patient.workflow;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarorel.dossier.common.BaseActivity;
import com.seltetro.cooperation.SchemeUtils;
import com.seltetro.patient.model.ProjectWorkflowTodu;
import com.welveza.utils.glideUtil.XSLGlideUrls;
import com.obleren.R;

import java.text.SimpleDateFormat;

/**
 * 默认样式
 */

public class ToduViewHolderDefault extends ToduViewHolderBase {

    private ProjectWorkflowTodu.TodosBean bean;
    private TextView title;
    private TextView text;

    private ImageView icon;
    /**
     * Captured from the layout in the constructor, so an enabled row can undo the lock color after
     * recycling.
     */
    private ColorStateList defaultTextColors;
    public ToduViewHolderDefault(View itemView) {
        super(itemView);
        title = (TextView) itemView.findViewById(R.id.title);
        text = (TextView) itemView.findViewById(R.id.text);
        icon  = (ImageView) itemView.findViewById(R.id.icon);
        defaultTextColors = text.getTextColors();
    }

    private void setLock(ProjectWorkflowTodu.TodosBean bean) {
        Drawable drawable = itemView.getResources().getDrawable(com.drarorel.dossier.R.drawable.icon_lock);
        // setCompoundDrawables draws nothing without bounds, so the bounds are set to the
        // drawable's own size.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        text.setCompoundDrawables(drawable, null, null, null);
        text.setText(bean.getEnableComment());
        text.setTextColor(itemView.getResources().getColor(R.color.xsl_text_t3));
    }
    @Override
    public void setData(TudoDataEntry dataEntry, int position, SimpleDateFormat simpleDateFormat) {
        bean = (ProjectWorkflowTodu.TodosBean) dataEntry.getData();
        title.setText(bean.getTitle());

        XSLGlideUrls.loadImage(icon.getContext(), bean.getIcon()).into(icon);

        if (!bean.isEnable()) {
            setLock(bean);
            // Removes any listener left from an earlier binding of this recycled row.
            itemView.setOnClickListener(null);
        } else {
            // is enable
            text.setText("");
            // Text, drawable and color are cleared first, because the row may have shown a locked
            // entry before.
            text.setCompoundDrawables(null, null, null, null);
            text.setTextColor(defaultTextColors);
            if (bean.getStatus() != null) {
                text.setText(bean.getStatus().getText());
                text.setCompoundDrawables(null, null, null, null);
                if (bean.getStatus().getColor() != null) {
                    try {
                        // A color string such as "#FF0000" parses; a string Color.parseColor
                        // cannot read throws, and the default color set above remains.
                        text.setTextColor(Color.parseColor(bean.getStatus().getColor()));
                    }catch (Exception e){
                        e.printStackTrace();

                    }

                }
            }

            // listener
            BaseActivity.preventRepeatedClick(itemView, v -> {
                // A null action URI, or one under four characters after trimming, is ignored.
                if (bean.getActionUri() != null && bean.getActionUri().trim().length() >= 4) {
                    // jump to detail
                    try{
                        SchemeUtils.dispatch(v.getContext(), Uri.parse(bean.getActionUri()));

                    }catch (Exception e){
                        e.printStackTrace();
                    }

                }

            });

        }




    }
}
