/*
 * A TV schedule: a list of shows, each with title, day, start and end kept as strings.
 */
package com.alvefen.news.network.entity.schedule;

import java.util.List;

/**
 * The station's TV schedule.
 */
public class ScheduleModel {
    public List<Show> schedule;

    public static class Show {
        public String title;
        public String day;
        public String start;
        public String end;
    }
}
