/*
 * Sets up a screen with a progress dialog and provides two routines that reorder lists of string
 * arrays by the integer in each array's last element. Both routines read that element with
 * Integer.parseInt, so every array must be non-empty and end in a numeric string, or a
 * NumberFormatException or index error is thrown.
 */
package com.zz.testengine.module

import android.app.ProgressDialog
import android.net.wifi.WifiManager
import android.os.Bundle
import com.dalrevex.sdk.pojo.WifiDTO
import com.zz.testengine.BaseActivity
import com.zz.testengine.R

class TTeActivity : BaseActivity() {
    private var wifiManager: WifiManager? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_test)


        val z = String().split(Regex(".")).dropLastWhile { it.isEmpty() }.toTypedArray()

        println("..")


        WifiDTO.getWifis(ArrayList<Array<String>>())

        progressDialog = ProgressDialog(this)
        progressDialog!!.setTitle("\u63d0\u793a")
    }

    private var progressDialog: ProgressDialog? = null

    /**
     * Swaps whole arrays in place, exchanging list[i] and list[j] whenever the last value of i is
     * less than that of j, and returns the same list object it was given.
     */
    private fun sortByLevel(list: ArrayList<Array<String>>): ArrayList<Array<String>> {
        for (i in list.indices) {
            for (j in 1 until list.size) {
                if (Integer.parseInt(list[i][list[i].size - 1]) < Integer.parseInt(list[j][list[j].size - 1])) {
                    val temp = list[i]
                    list[i] = list[j]
                    list[j] = temp
                }
            }
        }
        return list
    }

    companion object {
        fun bubbleSort(scanResults: ArrayList<Array<String>>) {
            // If the list is empty, the range is 0 until -1 and no pass runs.
            for (i in 0 until scanResults.size - 1) {
                for (j in 0 until scanResults.size - i - 1) {
                    if (Integer.parseInt(scanResults[j][scanResults[j].size - 1]) > Integer.parseInt(scanResults[j + 1][scanResults[j + 1].size - 1])) {
                        // Only the last elements trade places, so rows ending "3" and "1" become
                        // "1" and "3" while their other elements stay where they were.
                        val temp = scanResults[j][scanResults[j].size - 1]
                        scanResults[j][scanResults[j].size - 1] = scanResults[j + 1][scanResults[j + 1].size - 1]
                        scanResults[j + 1][scanResults[j + 1].size - 1] = temp

                    }
                }
            }

        }
    }
}
