// Stand-in for the TNK reward-ad SDK's offerwall (TnkOfferwall and its listener, error, filter and list model): no ad server, so the list holds no ads, only the app's header and toolbar.
package com.tnkfactory.ad

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import com.tnkfactory.ad.rwd.PubInfo
import com.tnkfactory.ad.rwd.data.MultiCampaignJoinListItem
import com.tnkfactory.ad.style.ITnkRwdHeader
import com.tnkfactory.ad.style.ITnkRwdToolbar
import com.xwray.groupie.GroupieViewHolder

interface TnkResultListener {
    fun onFail(error: TnkError)
    fun onSuccess()
}

class TnkError(val message: String?)

class TnkRwdFilter {
    val categorySet = mutableSetOf<Int>()
}

/** 광고 목록 화면의 상태 */
class TnkAdListModel {
    val rwdFilter = TnkRwdFilter()
    val multiJoinItems = MutableLiveData<List<MultiCampaignJoinListItem>>(ArrayList())
    val showJoinListItem = MutableLiveData(false)
    val pubInfo = PubInfo()
}

class TnkOfferwall(private val context: Context) {

    fun setCOPPA(coppa: Boolean) {
        Companion.coppa = coppa
    }

    fun setUserName(userName: String) {
        Companion.userName = userName
    }

    fun load(listener: TnkResultListener) {
        Handler(Looper.getMainLooper()).post { listener.onSuccess() }
    }

    /** 툴바와 헤더(앱이 등록한 클래스)로 된 광고 목록 화면 */
    fun getAdListView(appId: Long): View {
        val activity = context as Activity
        val inflater = LayoutInflater.from(context)
        val model = TnkAdListModel()
        val root = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        toolbarClass?.let {
            val container = FrameLayout(context)
            root.addView(container)
            it.newInstance().onCreateView(activity, inflater, container, model)
        }
        headerClass?.let {
            val header = it.newInstance()
            header.onCreateViewHolder(model)
            val view = inflater.inflate(header.layout, root, false)
            root.addView(view)
            header.bind(GroupieViewHolder(view), 0)
            (context as? LifecycleOwner)?.lifecycle?.addObserver(LifecycleEventObserver { _, event ->
                header.registry.handleLifecycleEvent(event)
            })
        }
        return root
    }

    companion object {
        private var coppa = false
        private var userName: String? = null
        private var headerClass: Class<out ITnkRwdHeader>? = null
        private var toolbarClass: Class<out ITnkRwdToolbar>? = null

        /** 광고 목록의 헤더와 툴바를 앱의 클래스로 바꾼다 */
        fun setCustomUI(header: Class<out ITnkRwdHeader>, toolbar: Class<out ITnkRwdToolbar>) {
            headerClass = header
            toolbarClass = toolbar
        }
    }
}

/** 광고 참여 보고 (서버에 남은 완료 액션) */
object TnkSession {
    val completedActions = mutableListOf<String>()

    fun actionCompleted(context: Context, action: String) {
        completedActions.add(action)
    }

    /** 적립 포인트가 없으므로 0 포인트 인출로 답한다 */
    fun withdrawPoints(context: Context, purpose: String, callback: ServiceCallback) {
        Handler(Looper.getMainLooper()).post { callback.onReturn(context, 0) }
    }
}

abstract class ServiceCallback {
    abstract fun onReturn(context: Context, result: Any?)
}
