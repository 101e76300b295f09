/*
 * Holds the settings of one file listed in a BFL file: its name, whether it appears in the table
 * of contents, a starting heading level, a heading-level adjustment, an h1-only flag and a URL id.
 * The constructor and addSetting turn the text forms of these settings into fields, and the other
 * methods read or set them.
 */
package com.borland.primetime.help.common;

public class BookFile{
    private boolean h1Only;
    private int adjustHeadingLevel;
    private int urlId;
    private int startHeadingLevel;
    private String fileName;
    private boolean addToToc=true;
    
    public void setH1Only(boolean b){
        h1Only=b;
    }
    
    public boolean isH1Only(){
        return h1Only;
    }
    
    public void setAdjustHeadingLevel(int l){
        this.adjustHeadingLevel=l;
    }
    
    public int getAdjustHeadingLevel(){
        return adjustHeadingLevel;
    }
        
    public void setUrlId(int i){
        this.urlId=i;
    }
    
    public int getUrlId(){
        return urlId;
    }
    
    public void setStartHeadingLevel(int i){
        this.startHeadingLevel=i;
    }
    
    public void setFileName(String fileName){
        this.fileName=fileName;
    }
    
    public void setAddToToc(boolean b){
        addToToc=b;
    }

    public int getStartHeadingLevel(){
        return startHeadingLevel;
    }
    
    public String getFileName(){        
        return fileName;
    }
    
    public boolean isAddToToc(){
        return addToToc;
    }

    /**
     * The val string is parsed as follows. "H1Only" in any case sets h1Only, "+2" sets
     * adjustHeadingLevel to 2, "-1" sets it to -1, and "3" sets startHeadingLevel to 3. A
     * non-number or an empty val prints an error and changes no field.
     */
    public void addSetting(String key,String val){
        try {
            if (val.toLowerCase().equals("h1only")) {
                h1Only = true;
            }else if (val.charAt(0) == '+') {
                adjustHeadingLevel = (Integer.valueOf(val.substring(1))).intValue();
            }else if (val.charAt(0) == '-') {
                adjustHeadingLevel = (Integer.valueOf(val)).intValue();
            }else startHeadingLevel = (Integer.valueOf(val)).intValue();
        }catch(Exception e){
            System.out.println("Error: Invalid file setting in BFL file:  "+val);
        }
    }
    
    /**
     * A leading '*' keeps the file out of the table of contents and is stripped, so "*intro.html"
     * is stored as "intro.html".
     */
    public BookFile(String fileName){
        if(fileName.charAt(0)=='*'){
            addToToc=false;
            this.fileName=fileName.substring(1);
        }
        else this.fileName=fileName;
    }
}
