/*
 * Shows the list of follow-up chats for one project and switches the screen between the list, an
 * empty notice and an error notice. The project id comes from the launch intent and is passed to a
 * presenter, which loads the data and reports back through the view callbacks below. Tapping a row
 * opens the chat screen for that row's owner. The presenter is started once the views exist and is
 * stopped when the activity is destroyed.
 */
package com.welveza.followup.followupList

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.welveza.bff.module.BFFListResult
import com.welveza.bff.module.followup.FollowupChatMsgBean
import com.welveza.followup.R
import com.welveza.followup.common.BaseActivity
import com.welveza.followup.followupChatPlus.FollowupChatPlusActivity
import com.welveza.followup.followupChatPlus.followupChatMessage.BaseFollowupChatMessage
import com.welveza.followup.followupChatPlus.followupChatMessage.FollowupUnreadCount
import com.obleren.xDesign.alert.BottomDialog
import com.obleren.xDesign.customview.TopBarView
import kotlinx.android.synthetic.main.fu_activity_followup_list.*

class FollowupChatListActivity : BaseActivity(), FollowupChatListPresent.FollowupChatListView {
    private lateinit var mFollowupChatListPresent: FollowupChatListPresent
    private lateinit var projectId: String
    private var moreDialog: BottomDialog? = null
    private var moreItems: MutableList<String> = ArrayList()
    private var mAdapter: FollowupChatListAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fu_activity_followup_list)
        // initView must run before initData, because the presenter may call setChatList as soon as
        // it starts, and that method needs the adapter created in initView.
        initView()
        initData()
    }

    fun initView() {
        top_bar.setTitle("随访对话")
        top_bar.setRightImageBackground(R.drawable.xsl_icon_more_list)
        // The more button is hidden at start, so showMoreDialog runs only after something makes
        // this image visible.
        top_bar.setRightImageViewVisible(false)
        top_bar.getRightImageView().setOnClickListener {
            showMoreDialog()
        }
        top_bar.getLeftLayout().setOnClickListener {
            finish()
        }

        rv_chat.layoutManager = LinearLayoutManager(this)
        mAdapter = FollowupChatListAdapter()
        rv_chat.adapter = mAdapter
        mAdapter!!.setItemClickListener(object : FollowupChatListAdapter.OnItemClickListener {
            override fun onItemClick(bean: FollowupChatMsgBean) {
                FollowupChatPlusActivity.go(this@FollowupChatListActivity, bean.owner)
            }
        })
    }

    fun initData() {
        // If the extra is missing, getStringExtra returns null and toString turns it into the text
        // "null" instead of throwing.
        projectId = intent.getStringExtra("projectId").toString()
        mFollowupChatListPresent = FollowupChatListPresent(this, projectId)
        mFollowupChatListPresent.start()
    }

    private fun showMoreDialog() {
        // The dialog is built on the first tap and then reused, so its item list is fixed from
        // that point on.
        if (moreDialog == null) {
            if (moreItems.isEmpty()) {
                moreItems.add("")
            }
            moreDialog = BottomDialog(this)
                    .setClick { _: Int -> }
                    .IsaddCancelItem(true)
                    .setDataSource(moreItems)
        }
        moreDialog?.show()
    }

    override fun setEmptyView() {
        rv_chat.visibility = View.GONE
        // Both notice texts are set again each time the empty state is shown.
        findViewById<TextView>(R.id.tv_empty_t1).text = "暂无对话"
        findViewById<TextView>(R.id.tv_empty_t2).text = "您还没有跟患者建立随访关系哦"
        chat_empty_view.visibility = View.VISIBLE
        chat_error_view.visibility = View.GONE
    }

    override fun setErrorView() {
        rv_chat.visibility = View.GONE
        chat_empty_view.visibility = View.GONE
        chat_error_view.visibility = View.VISIBLE
    }

    override fun setChatList(chatResult: BFFListResult<FollowupChatMsgBean>?) {
        // This expects a non-null result whose list is a MutableList, because both the assertion
        // and the cast depend on it.
        mAdapter!!.setData(chatResult!!.result as MutableList<FollowupChatMsgBean>)
        rv_chat.visibility = View.VISIBLE
        chat_empty_view.visibility = View.GONE
        chat_error_view.visibility = View.GONE
    }

    override fun getContext(): Context {
        return this
    }

    // Both overloads update a single row in place, one for a new message and one for an unread
    // count, without reloading the list.
    override fun refreshChatItem(message: BaseFollowupChatMessage) {
        mAdapter?.refreshItem(message)
    }

    override fun refreshChatItem(unReadCount: FollowupUnreadCount) {
        mAdapter?.refreshItem(unReadCount)
    }

    override fun onStop() {
        super.onStop()
    }

    override fun onDestroy() {
        super.onDestroy()
        // This stops the presenter that initData started.
        mFollowupChatListPresent.stop()
    }

    companion object {
        @JvmStatic
        fun go(context: Context, projectId: String) {
            val intent = Intent(context, FollowupChatListActivity::class.java)
            intent.putExtra("projectId", projectId)
            context.startActivity(intent)
        }
    }
}
