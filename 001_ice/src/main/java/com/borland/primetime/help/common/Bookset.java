/*
 * Groups books under a name and answers whether a token, index entry or URL belongs to any of
 * them. The books are kept in ascending order of start URL id, sorted on construction and on each
 * addBook. Two soft-referenced arrays from the help viewer, one of token ids and one of index ids,
 * map between global ids and positions within this set. Each is rebuilt on demand when the
 * collector clears it or when a book is added or removed.
 */
package com.borland.primetime.help.common;

import com.borland.primetime.help.viewer.HelpViewer;

import java.lang.ref.SoftReference;
import java.util.Vector;

public class Bookset{
    private String name;
    private Book[] books;
    /**
     * The array is held softly, so the garbage collector may drop it. Every reader refetches it
     * from the help viewer when get returns null.
     */
    SoftReference tokenIndexCache=new SoftReference(null);
    SoftReference indexCache=new SoftReference(null);
    
    /**
     * Answers by binary search, so it only works if the index array is in ascending order.
     */
    public boolean isIndexPosInSet(int indexPos){
        int [] cache=(int[]) indexCache.get();
        if(cache==null){
            cache=HelpViewer.getHelpViewer().getIndexIndex(this);
            indexCache=new SoftReference(cache);
        }
        return containsPosition(cache,indexPos);
    }
    
    public boolean isIndexInSet(int indexId){
        for(int i=0;i<books.length;i++){
            if(books[i].isIndexIn(indexId)) return true;
        }
        return false;
    }
    
    public boolean isTokenInSet(int tokenId){
        if(books==null) return false;
        for(int i=0;i<books.length;i++){
            if(books[i].isTokenIn(tokenId)) return true;
        }
        return false;
    }
    
    public boolean isUrlInSet(int urlId){
        if(books==null) return false;
        for(int i=0;i<books.length;i++){
            if(books[i].isUrlIn(urlId)) return true;
        }        
        return false;
    }
    
    /**
     * Maps a global token id to its position in this set's array, the reverse of getRealTokenId.
     * With an array of 4, 7, 12, id 7 gives 1, and position 1 gives back 7.
     */
    public int getRelativeTokenId(int tokenId){
        int [] cache=(int[]) tokenIndexCache.get();
        if(cache==null){
            cache=HelpViewer.getHelpViewer().getSearchIndex(this);
            tokenIndexCache=new SoftReference(cache);
        }
        return findPosition(cache,tokenId);
    }
    
    public int getTokenCount(){
        int [] cache=(int[]) tokenIndexCache.get();
        if(cache==null){
            cache=HelpViewer.getHelpViewer().getSearchIndex(this);
            tokenIndexCache=new SoftReference(cache);
        }
        return cache.length;
    }
    
    public int getRealTokenId(int pos){
        int [] cache=(int[]) tokenIndexCache.get();
        if(cache==null){
            cache=HelpViewer.getHelpViewer().getSearchIndex(this);
            tokenIndexCache=new SoftReference(cache);
        }
        return cache[pos];
    }

    public int getIndexCount(){
        int [] cache=(int[]) indexCache.get();
        if(cache==null){
            cache=HelpViewer.getHelpViewer().getIndexIndex(this);
            indexCache=new SoftReference(cache);
        }
        return cache.length;
    }
    
    public int getRelativeIndexId(int indexId){
        int [] cache=(int[]) indexCache.get();
        if(cache==null){
            cache=HelpViewer.getHelpViewer().getIndexIndex(this);
            indexCache=new SoftReference(cache);
        }
        return findPosition(cache,indexId);
    }
    
    /**
     * The binary search stops once hi and low are adjacent, so the three final checks cover the
     * ends the loop never probes. In 2, 5 with key 5 the loop does not run and a[hi] matches. An
     * empty array throws.
     */
    private boolean containsPosition(int [] a,int key){
        int hi,low,mid;
        hi=a.length-1;
        low=mid=0;
        while(hi-low>1){
            mid=(hi+low)/2;
            if(a[mid]>key) hi=mid;
            else if(a[mid]<key) low=mid;
            else break;
        }
        if(a[mid]==key) return true;        
        if(a[hi]==key) return true;
        if(a[low]==key) return true;
                
        return false;
    }

    /**
     * Works like containsPosition but returns the index. When key is absent it returns the last
     * probed mid. For key 6 in 2, 5, 9, 14 it probes index 1 (5 < 6, low=1), then index 2 (9 > 6,
     * hi=2), and returns 2.
     */
    private int findPosition(int [] a,int key){
        int hi,low,mid;
        hi=a.length-1;
        low=mid=0;
        while(hi-low>1){
            mid=(hi+low)/2;
            if(a[mid]>key) hi=mid;
            else if(a[mid]<key) low=mid;
            else break;
        }
        if(a[mid]==key) return mid;        
        if(a[hi]==key) return hi;
        if(a[low]==key) return low;
                
        return mid;
    }
    
    public int getRealIndexId(int pos){
        int [] cache=(int[]) indexCache.get();
        if(cache==null){
            cache=HelpViewer.getHelpViewer().getIndexIndex(this);
            indexCache=new SoftReference(cache);
        }
        return cache[pos];
    }
    
    /**
     * Exchange sort in place, by ascending getStartUrlid.
     */
    private void sortBooks(){
        if(books==null) return;
        for(int i=0;i<books.length;i++){
            for(int j=i+1;j<books.length;j++){
                if(books[i].getStartUrlid()>books[j].getStartUrlid()){
                    Book t=books[j];
                    books[j]=books[i];
                    books[i]=t;
                }
            }
        }
    }
    
    public void resort(){
        sortBooks();
    }
    
    public Book[] getBooks(){
        return books;
    }
    
    public Book getBookByName(String name){
        if(books==null) return null;
        for(int i=0;i<books.length;i++){
            if(name.equals(books[i].getTitle())) return books[i];
        }
        return null;
    }
    
    /**
     * Matches b by reference. Both caches are reset because their arrays were built for the old
     * set of books. Removing the only book leaves books null, as after the one-argument
     * constructor.
     */
    public void removeBook(Book b){
        if(books==null) return;
        indexCache=tokenIndexCache=new SoftReference(null);
        if(books.length==1 && books[0]==b){
            books=null;
            return;
        }
        Book[] temp=new Book[books.length-1];
        for(int i=0,p=0;i<books.length;i++){
            if(books[i]!=b) temp[p++]=books[i];
        }
        books=temp;
    }
    
    /**
     * A null book is ignored. The array grows by one, b goes last, and sortBooks moves it into
     * place by start URL id. Both caches are reset so they are rebuilt for the new set.
     */
    public void addBook(Book b){
        if(b==null) return;
        indexCache=tokenIndexCache=new SoftReference(null);
        if(books==null) books=new Book[1];
        else{
            Book [] temp=new Book[books.length+1];
            System.arraycopy(books,0,temp,0,books.length);
            books=temp;
        }
        books[books.length-1]=b;
        sortBooks();
    }
    
    public void setName(String name){
        this.name=name;
    }
    
    public String getName(){
        return name;
    }
    
    public Bookset(String name,Book [] books){
        this.name=name;
        this.books=books;
        sortBooks();
    }
    
    /**
     * Copies the vector into an array and sorts it like the array constructor. Each element must
     * be a Book.
     */
    public Bookset(String name,Vector books){
        this(name,(Book [])books.toArray(new Book[books.size()]));
    }
    
    /**
     * Leaves books null until addBook is called.
     */
    public Bookset(String name){
        this.name=name;
    }
}
