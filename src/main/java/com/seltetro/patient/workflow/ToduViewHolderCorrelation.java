/*
 * Row holder for a correlation to-do entry; it finds its views once in the constructor. setData
 * casts the entry's data to a CorrelationBean and fills in the title, creation time, content and
 * source. A click opens the bean's action URI through SchemeUtils. A sub-list shows only the first
 * of the bean's items and is hidden when there are none.
 */
package com.seltetro.patient.workflow;

import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarorel.dossier.common.BaseActivity;
import com.seltetro.cooperation.SchemeUtils;
import com.seltetro.patient.model.ProjectWorkflowTodu;
import com.obleren.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ToduViewHolderCorrelation extends ToduViewHolderBase {

    /**
     * Kept as a field, so the click listener reads the bean bound most recently.
     */
    private ProjectWorkflowTodu.CorrelationBean bean;
    private TextView title;
    private TextView text;
    private TextView subTitle;
    private TextView time;

    private LinearLayout list;
    private TextView itemTitle;
    private TextView itemAdditional;

    public ToduViewHolderCorrelation(View itemView) {
        super(itemView);
        title = (TextView) itemView.findViewById(R.id.title);
        text = (TextView) itemView.findViewById(R.id.text);
        subTitle = (TextView) itemView.findViewById(com.drarorel.dossier.R.id.sub_title);
        time = (TextView) itemView.findViewById(R.id.time);

        list = (LinearLayout) itemView.findViewById(com.drarorel.dossier.R.id.list);
        itemTitle = (TextView) itemView.findViewById(com.drarorel.dossier.R.id.item_title);
        itemAdditional = (TextView) itemView.findViewById(com.drarorel.dossier.R.id.item_additional);
    }



    @Override
    public void setData(TudoDataEntry dataEntry, int position, SimpleDateFormat simpleDateFormat) {
        // The entry's data must be a CorrelationBean, or this cast throws ClassCastException.
        bean = (ProjectWorkflowTodu.CorrelationBean) dataEntry.getData();
        title.setText(bean.getTitle());
        // The create time is passed to Date, so it is read as milliseconds since the epoch.
        time.setText(simpleDateFormat.format(new Date(bean.getCreateTime())));
        text.setText(bean.getContent());
        subTitle.setText(bean.getSrc());


        BaseActivity.preventRepeatedClick(itemView, v -> {
           // A null URI, or one shorter than four characters after trimming, is ignored, so the
           // click does nothing.
           if (bean.getActionUri() != null && bean.getActionUri().trim().length() >= 4) {
               // jump to detail
               try {
                   SchemeUtils.dispatch(v.getContext(), Uri.parse(bean.getActionUri()));
               } catch (Exception e){
                   e.printStackTrace();
               }

           }

        });

        if (bean.getItems() != null && !bean.getItems().isEmpty()) {
            list.setVisibility(View.VISIBLE);
            // Only the first item is shown, even when there are several.
            itemAdditional.setText(bean.getItems().get(0).getAdditional());
            itemTitle.setText(bean.getItems().get(0).getTitle());
        } else {
            // Hidden when the row is recycled for an entry without items, so stale text from the
            // previous entry does not show.
            list.setVisibility(View.GONE);
        }

    }
}
