/*
 * Holds one topic hit. toString gives the title for list display, equals compares topicId only,
 * and a null summary becomes empty.
 */
package com.borland.primetime.help.viewer;

public class SearchTopic
{
  int topicId;
  String summary;
  String title;

  public boolean equals(SearchTopic topic)
  {
    return topic.topicId == topicId;
  }

  public String toString()
  {
    return title;
  }

  public SearchTopic(String title, int topicId, String summary)
  {
    this.title = title;
    this.topicId = topicId;
    this.summary = summary == null ? "" : summary;
  }
}
