/*
 * Holds the page-wide state of one StormBase: names, DOM, style sheets, cookie manager and
 * resource list. instanceFor finds it in the base's data store under a private key and creates it
 * on first use. The volatile fields may be read and set from several threads without taking the
 * lock.
 */
package ice.pilots.html4;

import ice.storm.ResourceOwner;
import ice.storm.StormBase;
import ice.util.net.CookieManager;
import ice.util.net.CookieSet;

final class PageData
implements ResourceOwner {

    final Names names;
    private StormBase base;
    TransformerFactory transformerFactory;
    DOM dom;

    volatile CookieManager cookieManager;

    volatile boolean loadSingleOnly;

    volatile DStyleSheet defaultStyleSheet;

    volatile DStyleSheet userStyleSheet;

    final Object lock;
    final ResourceList resources = new ResourceList();


    public CookieSet getCookieSet() {
	return cookieManager;
    }

    public boolean getLoadSingleOnly() {
	return loadSingleOnly;
    }

    public void setLoadSingleOnly(boolean flag) {
	loadSingleOnly = flag;
    }

    public void disposeResources() {
	resources.clearMetricsCache();
    }

    final StormBase getBase() {
	return base;
    }


    private static final Object dataKey = new Object();

    /**
     * On a miss it returns what initData returns, not the new object itself.
     */
    static PageData instanceFor(StormBase base) {
	PageData dh = (PageData) base.getData(dataKey);
	if (dh == null) {
	    dh = (PageData) base.initData(dataKey, new PageData(base));
	}
	return dh;
    }


    private PageData(StormBase base) {
	lock = new Object();
	loadSingleOnly = false;
	cookieManager = new CookieManager();
	names = new Names();
	this.base = base;
    }


}
