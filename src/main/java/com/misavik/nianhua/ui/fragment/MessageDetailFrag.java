/*
 * Shows the title and body of a Message taken from the host activity's intent extra "message".
 * With no such extra, it closes the screen without a result before touching any view.
 */
package com.misavik.nianhua.ui.fragment;

import android.view.View;
import android.widget.TextView;

import com.misavik.base.TemplateBaseFragment;
import com.misavik.nianhua.R;
import com.misavik.nianhua.ui.bean.Message;

public class MessageDetailFrag extends TemplateBaseFragment {

    private TextView titleView;
    private TextView contentView;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_message_detail;
    }

    @Override
    protected void initViews(View view) {
        // The cast expects the extra to be a serialized Message.
        Message message = (Message) getActivity().getIntent().getSerializableExtra("message");
        if (message == null) {
            finishWithoutResult();
            return;
        }
        titleView = (TextView) view.findViewById(R.id.tv_message_title);
        titleView.setText(message.getTitle());
        contentView = (TextView) view.findViewById(R.id.tv_message);
        contentView.setText(message.getMessage());
    }
}
