/*
 * Read-only task record: a boxed id, text fields, and int bonus, finished and total counts.
 */
package cn.ixviren.app.bean;

/**
 * 待办任务：id 为任务类型，finished/total 为完成进度，bonus 为奖励
 */
public class Task {

	/**
	 * id may be null, while the int fields read 0 when never filled.
	 */
	private Integer id;
	private String title;
	private String content;
	private int bonus;
	private String taskImg;
	private int finished;
	private int total;

	public Integer getId() {
		return id;
	}
	public String getTitle() {
		return title;
	}
	public String getContent() {
		return content;
	}
	public int getBonus() {
		return bonus;
	}
	public String getTaskImg() {
		return taskImg;
	}
	public int getFinished() {
		return finished;
	}
	public int getTotal() {
		return total;
	}
}
