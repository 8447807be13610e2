/*
 * Loads a class's attendance statistics and exposes them to the UI as LiveData. With no network,
 * the bean saved by the last successful request is read back through KeyValueManager; otherwise it
 * is fetched by POST and then saved. Either way, the bean is kept in attStatisticsDataLocal and
 * passed to the summary overload of initData, which posts the class name, head count, per-session
 * counts, rate and arc angle. changeAttType later reads that stored bean to post one session's
 * three student lists, so it shows data only after a load has finished.
 */
package com.oblenix.faceclass.viewmodels

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.scopeNetLife
import androidx.lifecycle.viewModelScope
import com.oblenix.faceclass.data.bean.AttStatisticsDataBean
import com.oblenix.faceclass.data.bean.AttStatisticsDataCountBean
import com.oblenix.faceclass.data.bean.AttStatisticsUserDataBean
import com.oblenix.faceclass.util.cache.KeyValueManager
import com.oblenix.faceclass.util.net.ApiConstants
import com.blankj.utilcode.util.NetworkUtils
import com.drake.net.Post
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import timber.log.Timber

class AttStatisticsViewModel @Inject constructor() : ViewModel() {

    /**
     * Last loaded bean, from the cache or the server. It stays null until a load completes, and
     * changeAttType then posts null lists.
     */
    private var attStatisticsDataLocal: AttStatisticsDataBean? = null

    var classNameLiveData = MutableLiveData<String>("班级")//当前班级数据
    var dateTime = MutableLiveData<String>("")//当前同步时间
    var userCountLiveData = MutableLiveData<Int>(0)//当前班级数据总人数
    var attUserCountLiveData = MutableLiveData<AttStatisticsDataCountBean>(AttStatisticsDataCountBean())//当前班级数据各个考勤总人数
    /**
     * The default of 360 is what the arc formula gives for a rate of 0.
     */
    val attendanceDrawArcPercentLiveData = MutableLiveData<Float>(360f)//当前班级数据 考勤弧形绘制角度
    val attendancePercentLiveData = MutableLiveData<Float>(0f)//当前班级数据 上课率
    val attUserListLiveData = MutableLiveData<List<AttStatisticsUserDataBean>>()//当前排列的考勤 准时列表
    val attUserLateListLiveData = MutableLiveData<List<AttStatisticsUserDataBean>>()//当前排列的考勤 迟到列表
    val unAttUserListLiveData = MutableLiveData<List<AttStatisticsUserDataBean>>()//当前排列的考勤 未打卡列表

    val attTypeTipsData = MutableLiveData<String>("上午")//当前考勤排列类型 之前选择的考勤类型 1 上午 2 下午 3 晚修
    var attTypeTipsType = 1//当前考勤排列类型 之前选择的考勤类型 1 上午 2 下午 3 晚修

    fun initData() {
        // Work runs on the IO dispatcher, which is why every update below uses postValue instead
        // of setValue.
        viewModelScope.launch(Dispatchers.IO) {
            if (!NetworkUtils.isAvailable()) {
                Timber.e("没有网络,考勤统计显示上一次的")
                val cachedData = KeyValueManager.attStatisticsDataBean
                // Stored before the summary is posted, so a later changeAttType call sees the same
                // data the summary shows.
                attStatisticsDataLocal = cachedData
                initData(cachedData)
                return@launch
            }
            scopeNetLife {
                val attStatisticsData = Post<AttStatisticsDataBean>(ApiConstants.API_ATT_STATISTICS).await()
                Timber.e("获取服务器考勤统计数据成功")
                attStatisticsDataLocal = attStatisticsData
                initData(attStatisticsData)
                // Written to the cache only after the request returned and the summary was posted,
                // so the offline branch replays the last successful result.
                KeyValueManager.attStatisticsDataBean = attStatisticsData//缓存起来
            }
        }
    }

    //初始化数据
    fun initData(attStatisticsData: AttStatisticsDataBean) {
        classNameLiveData.postValue(attStatisticsData.className)
        userCountLiveData.postValue(attStatisticsData.userCount)
        //上课人数
        val userCountData = AttStatisticsDataCountBean(
            attStatisticsData.amAttUserList.size,
            attStatisticsData.amLateUserList.size,
            attStatisticsData.amUnAttUserList.size,
            attStatisticsData.pmAttUserList.size,
            attStatisticsData.pmLateUserList.size,
            attStatisticsData.pmUnAttUserList.size
        )
        // Six counts in order: morning on time, late and absent, then the same three for the
        // afternoon. Each count is the size of its list.
        attUserCountLiveData.postValue(userCountData)
        //上课率
        val attendancePercent = attStatisticsData.attRate
        attendancePercentLiveData.postValue(attendancePercent)
        // Treats attRate as a percentage; for example, a rate of 75 gives 360 − 0.75 × 360 = 90
        // degrees.
        attendanceDrawArcPercentLiveData.postValue(360f - (((attendancePercent / 100) * 360f)))
        //同步时间
        dateTime.postValue(attStatisticsData.dateTime)
    }

    //切换排列 上午 下午 晚修
    fun changeAttType(type: Int) {
        // Types other than 1, 2 or 3 change nothing.
        when (type) {
            1 -> {//上午
                attTypeTipsData.postValue("上午")
                attUserListLiveData.postValue(attStatisticsDataLocal?.amAttUserList)//当前排列的考勤 准时列表
                attUserLateListLiveData.postValue(attStatisticsDataLocal?.amLateUserList)//当前排列的考勤 迟到列表
                unAttUserListLiveData.postValue(attStatisticsDataLocal?.amUnAttUserList)//当前排列的考勤 未打卡列表
            }
            2 -> {//下午
                attTypeTipsData.postValue("下午")
                attUserListLiveData.postValue(attStatisticsDataLocal?.pmAttUserList)//当前排列的考勤 准时列表
                attUserLateListLiveData.postValue(attStatisticsDataLocal?.pmLateUserList)//当前排列的考勤 迟到列表
                unAttUserListLiveData.postValue(attStatisticsDataLocal?.pmUnAttUserList)//当前排列的考勤 未打卡列表
            }
            3 -> {//晚修
                attTypeTipsData.postValue("晚修")
                attUserListLiveData.postValue(attStatisticsDataLocal?.eveningAttUserList)//当前排列的考勤 准时列表
                attUserLateListLiveData.postValue(attStatisticsDataLocal?.eveningLateUserList)//当前排列的考勤 迟到列表
                unAttUserListLiveData.postValue(attStatisticsDataLocal?.eveningUnAttUserList)//当前排列的考勤 未打卡列表
            }
        }

    }
}
