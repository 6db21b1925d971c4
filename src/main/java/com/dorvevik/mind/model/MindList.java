package com.dorvevik.mind.model;

/**
 * 各类的列表model
 *
 * @param <T> 需要包含的model
 */
public class MindList<T> {
  /**
   * Plain int fields with no checks against the length of dataList.
   */
  public int count;
  public int nextStartIndex;
  public int isEnd;
  public T[] dataList;
}
