/*
 * Collects ping round-trip times and a failure count, then formats a summary of sent, received and
 * lost packets with the loss percentage, minimum, maximum and average. Call init before each run
 * to clear both.
 */
package com.zz.testengine.module.onutest.lantest;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class PingStatistic {
	
	private List<Double> times = new ArrayList<Double>();
	private int failTime = 0;
	
	private DecimalFormat df1 = new DecimalFormat("##0.000");

	public int getFailTime(){
		return this.failTime;
	}
	
	public void init(){
		times.clear();
		failTime = 0;
	}
	
	public void addFailTime(){
		failTime++;
	}
	
	public void addTimes(Double time){
		times.add(time);
	}
	
	public String getStatisic(){
		int all = failTime + times.size();
		String retResult = "";
		String failsStr = "";
		if(all == 0){
			failsStr = "(0% 丢失)";
		}else{
			// Integer division truncates the percentage: 1 failure out of 3 gives 33%.
			failsStr = "("+(failTime*100/all)+"% 丢失)";
		}
		retResult += "Ping统计信息:\n数据包:已发送 = "+all+", 已经接收  = "+times.size()+", 丢失 = "+failTime+" "+failsStr+"\n";
		double large = 0;
		// With no recorded times, the minimum prints as 100000, the maximum as 0, and the average
		// is 0.0/0, which is NaN.
		double small = 100000;
		double total = 0;
		for(double dou:times){
			if(dou>large){
				large = dou;
			}
			if(dou<small){
				small = dou;
			}
			total = total + dou;
		}
		retResult += "最短 = "+small+"ms，最长 = "+large+"ms，平均 = "+df1.format(total/(double)times.size())+"ms";
		return retResult;
	}
}
