/*
 * Plain holder for one competition, with all fields public and set directly; dates and premium are
 * kept as strings.
 */
package com.zenrotro.ui;

public class CompetitionRecord {

    public String id;
    public String title;
    public String embed;
    public String date_start;
    public String date_end;
    public String imageURL;
    public boolean running;
    public String rules;
    public String premium;
    public String country;

}
