/*
 * Implements an HTML form element. It gathers its controls, exposes its attributes and
 * submit/reset to scripts, and turns the controls into a request. Submission runs from submit or
 * submitWithEvent through fireSubmitEvent, whose cancellable event can stop it. Then submitAsync
 * queues submitForm on the event thread, which fills PostData from each control and loads the
 * result. Reset is queued the same way, and do_reset fires its own cancellable event before
 * restoring each control. Controls registered through registerControl are kept in
 * associatedElements, and the collection behind getElements is created on first use.
 */
package ice.pilots.html4;

import ice.storm.ContentLoader;
import ice.storm.DynEnv;
import ice.storm.Pilot;
import ice.util.alg.HashArray;

import java.util.Vector;

import org.w3c.dom.Node;
import org.w3c.dom.html.HTMLCollection;
import org.w3c.dom.html.HTMLFormElement;
import ice.dombase.HTML;

public class DFormElement extends DElement implements HTMLFormElement
{
    /**
     * Elements registered with this form, with no duplicates. It stays null until the first
     * registration, and removeStaleControls prunes nodes no longer attached.
     */
    Vector associatedElements = null;

    private FormControlCollection controls;

    /**
     * Negative ids are methods, positive ids are properties and 0 means no match. The dispatch
     * methods branch on that sign.
     */
    private static final int ID_SUBMIT = -2;
    private static final int ID_RESET = -1;
    private static final int ID_TARGET = 7;
    private static final int ID_METHOD = 6;
    private static final int ID_LENGTH = 5;
    private static final int ID_ENCTYPE = 4;
    private static final int ID_ELEMENTS = 3;
    private static final int ID_ACTION = 2;
    private static final int ID_ACCEPT_CHARSET = 1;
    /**
     * For example, "length" has length 6 and starts with 'l', so it gives 5. "lengths" has length
     * 7, is checked against "enctype", fails and gives 0.
     */
    private static int nameToId(String hotCopy)
    {
        int result = 0;
        String i = null;
        switch (hotCopy.length())
        {
            case 5:
                i = "reset";
                result = ID_RESET;
                break;
            case 6:
            {
                switch (hotCopy.charAt(0))
                {
                    case 'a':
                        i = "action";
                        result = ID_ACTION;
                        break;
                    case 's':
                        i = "submit";
                        result = ID_SUBMIT;
                        break;
                    case 'l':
                        i = "length";
                        result = ID_LENGTH;
                        break;
                    case 'm':
                        i = "method";
                        result = ID_METHOD;
                        break;
                    case 't':
                        i = "target";
                        result = ID_TARGET;
                        break;
                }
                break;
            }
            case 7:
                i = "enctype";
                result = ID_ENCTYPE;
                break;
            case 8:
                i = "elements";
                result = ID_ELEMENTS;
                break;
            case 13:
                i = "acceptCharset";
                result = ID_ACCEPT_CHARSET;
                break;
        }
        if (i != null && (i == hotCopy || i.equals(hotCopy)))
        {
            return result;
        }
        return 0;
    }

    /**
     * Arguments are ignored, and both actions return env's wrapped void.
     */
    Object invokeById(int id, Object[] args, DynEnv env)
    {
        switch (id)
        {
            case ID_SUBMIT:
                submit();
                break;
            case ID_RESET:
                reset();
                break;
        }
        return env.wrapVoid();
    }

    /**
     * Returns 1 when a property is written. Length and elements have no case here, so they return
     * 2.
     */
    private int setById(int id, Object value, DynEnv env)
    {
        switch (id)
        {
            case ID_TARGET:
                setTarget(env.toStr(value));
                break;
            case ID_METHOD:
                setMethod(env.toStr(value));
                break;
            case ID_ENCTYPE:
                setEnctype(env.toStr(value));
                break;
            case ID_ACTION:
                setAction(env.toStr(value));
                break;
            case ID_ACCEPT_CHARSET:
                setAcceptCharset(env.toStr(value));
                break;
            default:
                return 2;
        }
        return 1;
    }

    private Object getById(int id, DynEnv env)
    {
        switch (id)
        {
            case ID_TARGET:
                return getTarget();
            case ID_METHOD:
                return getMethod();
            case ID_LENGTH:
                return env.wrapInt(getLength());
            case ID_ENCTYPE:
                return getEnctype();
            case ID_ELEMENTS:
                return getElements();
            case ID_ACTION:
                return getAction();
            case ID_ACCEPT_CHARSET:
                return getAcceptCharset();
        }
        return null;
    }

    public Object execDynamicMethod(String name, Object[] args, DynEnv env)
    {
        int id = nameToId(name);
        if (id < 0)
        {
            return invokeById(id, args, env);
        }
        else
        {
            return super.execDynamicMethod(name, args, env);
        }
    }

    public int setDynamicValue(String name, Object value, DynEnv env)
    {
        int id = nameToId(name);
        if (id < 0)
        {
            // Assigning to submit or reset returns 2 and changes nothing.
            return 2;
        }
        else if (id > 0)
        {
            return setById(id, value, env);
        }
        else
        {
            return super.setDynamicValue(name, value, env);
        }
    }

    public Object getDynamicValue(String name, DynEnv env)
    {
        // Lookup order lets a control named, for example, "action" shadow the action property. Img
        // elements come next, then this form's own members, then the superclass.
        Object o = getControls().getByName(name, env);
        if (o == null)
        {
            o = new DNodeList(this, "img").namedItem(name);
        }
        if (o != null)
        {
            return o;
        }
        int id = nameToId(name);
        if (id < 0)
        {
            return env.wrapMethod(this, name);
        }
        else if (id > 0)
        {
            return getById(id, env);
        }
        else
        {
            return super.getDynamicValue(name, env);
        }
    }

    /**
     * A numeric index reaches the form's controls before the superclass slots.
     */
    public Object getSlot(int loc, DynEnv env)
    {
        Node n = getControls().item(loc);
        if (n != null)
        {
            return n;
        }
        return super.getSlot(loc, env);
    }

    private void fillFormData(PostData data, Object submitButton)
    {
        FormControlCollection coll = getControls();
        // Rebuilds the collection when it holds fewer entries than associatedElements, so
        // registered controls are not missed during iteration.
        if (associatedElements != null && coll.getLength() < associatedElements.size())
        {
            // forced update for safe iteration
            coll.rebuild();
        }
        for (int i = 0; i < coll.getLength(); ++i)
        {
            FormControlElement field = (FormControlElement) coll.item(i);
            // Each control appends its own name and value. The submit button is passed along,
            // presumably so that only the button used contributes its value.
            field.applyValue(data, submitButton);
        }
    }

    private int formState = 0;

    /**
     * Fires the reset event synchronously. If a handler cancels the default, no control is
     * touched. Otherwise buttons and inputs, selects and textareas each restore their defaults,
     * and other tags are skipped.
     */
    public void do_reset()
    {
        DOMEvent resetEvent = doc.createDOMEvent(20, this);
        doc.fireEvent(resetEvent);
        if (resetEvent.isDefaultCancelled())
        {
            return;
        }

        HTMLCollection cl = getElements();
        for (int i = 0; i < cl.getLength(); ++i)
        {
            DNode n = (DNode) cl.item(i);
            switch (n.getNameId())
            {
                case HTML.TAG_BUTTON:
                case HTML.TAG_INPUT:
                    if (n instanceof DInputElement)
                    {
                        ((DInputElement) n).resetValue();
                    }
                    break;
                case HTML.TAG_SELECT:
                    if (n instanceof DSelectElement)
                    {
                        ((DSelectElement) n).refreshOptions();
                    }
                    break;
                case HTML.TAG_TEXTAREA:
                    if (n instanceof DTextAreaElement)
                    {
                        ((DTextAreaElement) n).resetToDefault();
                    }
                    break;
                default:
                    break;
            }
        }
    }
    
    /**
     * Resets the form later on the event thread.
     */
    public void reset()
    {
        new DocAction(doc)
        {
            @Override
            protected void execute(DDocument doc)
            {
                do_reset();
            }
        }.postToEventThread(0L);
    }

    void submitForm(Object submitButton)
    {
        Pilot loc = getPilot();
        // Without a pilot there is nowhere to load the result, so nothing is submitted.
        if (loc == null)
        {
            return;
        }
        boolean hasFileInput = hasFileInput();
        if (!hasFileInput)
        {
            // A multipart enctype selects file-style PostData even when no control has type file.
            if ("multipart/form-data".equalsIgnoreCase(getEnctype()))
            {
                hasFileInput = true;
            }
        }
        String method = getAttribute(HTML.ATTR_METHOD);
        String target = getAttribute(HTML.ATTR_TARGET);
        if (target == null)
        {
            // A missing target falls back to the document's target.
            target = doc.getTarget();
        }
        String action = getAttribute(HTML.ATTR_ACTION);
        if (action == null)
        {
            action = "";
        }
        else
        {
            // For non-POST forms any query in the action is dropped, because a new query is
            // appended later. For example, action "find?x=1" with method get becomes "find", then
            // "find?" plus the encoded data.
            if (method == null || !method.equalsIgnoreCase("POST"))
            {
                int sub = action.indexOf('?');
                if (sub >= 0)
                {
                    action = action.substring(0, sub);
                }
            }
        }

        // When the storm has a scripter for the action, the action is rendered directly and no
        // form data is gathered.
        if (loc.getStorm().getScripterForCodeLocation(action) != null)
        {
            loc.renderContent(action, null, target);
            return;
        }

        ContentLoader li = null;
        String url = doc.resolveUrl(action);
        PostData data = new PostData(hasFileInput);
        fillFormData(data, submitButton);

        // POST applies only when the resolved URL is non-null and the method equals POST ignoring
        // case. Every other case takes the GET branch, which builds its URL from the unresolved
        // action.
        boolean isPost = url != null && method != null && method.equalsIgnoreCase("POST");
        if (isPost)
        {
            li = new ContentLoader(url, null);
            data.applyTo(li);
            li.setReferer(doc.getLocation2());
            loc.renderContent(li, target);
        }
        else
        {
            url = action + "?" + data.getEncodedData();
            loc.renderContent(url, null, target);
        }
    }

    /**
     * Defers submission to the event thread, so submit returns before any loading starts.
     */
    void submitAsync(final Object submitButton)
    {
        new DocAction(doc)
        {
            @Override
            protected void execute(DDocument doc)
            {
                submitForm(submitButton);
            }
        }.postToEventThread(0L);
    }

    void fireSubmitEvent(Object submitButton)
    {
        // Handlers run synchronously here. Only an uncancelled event leads to the deferred
        // submission.
        DOMEvent submitEvent = doc.createDOMEvent(19, this);
        doc.fireEvent(submitEvent);
        if (!submitEvent.isDefaultCancelled())
        {
            submitAsync(submitButton);
        }
    }

    public void submitWithEvent()
    {
        fireSubmitEvent(null);
    }
    
    /**
     * True runs the submit event first. False skips the event and queues submission directly.
     */
    public void submit(boolean invokeEvents)
    {
        if (invokeEvents)
        {
            submitWithEvent();
        }
        else
        {
            submit();
        }
    }

    public void submit()
    {
        submitAsync(null);
    }

    /**
     * Counts text and password inputs, stopping at two. With exactly one, it submits with the
     * event. With two or more, it clicks the first enabled image or submit input. It returns false
     * when nothing is triggered, including for an empty form.
     */
    boolean submitImplicitly()
    {
        HTMLCollection col = getElements();
        if (col == null)
        {
            return false;
        }
        int length = col.getLength();
        if (length == 0)
        {
            return false;
        }
        int count = 0;
        for (int i = 0; i < col.getLength(); i++)
        {
            DNode n = (DNode) col.item(i);
            if (n.getNameId() == HTML.TAG_INPUT)
            {
                if ("text".equalsIgnoreCase(((DInputElement) n).getType()) || "password"
                    .equalsIgnoreCase(((DInputElement) n).getType()))
                {
                    count ++;
                    if (count > 1)
                    {
                        break;
                    }
                }
            }
        }
        switch (count)
        {
            case 0:
                return false;
            case 1:
                submit(true);
                return true;
            default:
            {
                for (int i = 0; i < col.getLength(); i++)
                {
                    DNode n = (DNode) col.item(i);
                    if (n.getNameId() == HTML.TAG_INPUT)
                    {
                        if ("image".equalsIgnoreCase(((DInputElement) n).getType()) || "submit"
                            .equalsIgnoreCase(((DInputElement) n).getType()))
                        {
                            if (!((DInputElement) n).getDisabled())
                            {
                                ((DInputElement) n).click();
                                return true;
                            }
                        }
                    }
                }
                return false;
            }
        }
    }
    
    boolean hasFileInput()
    {
        FormControlCollection coll = getControls();
        for (int i = 0; i < coll.getLength(); i++)
        {
            FormControlElement control = (FormControlElement) coll.item(i);
            String type = control.getAttribute(HTML.ATTR_TYPE);
            // The type attribute is compared ignoring case, so "FILE" also counts.
            if ("file".equalsIgnoreCase(type))
            {
                return true;
            }
        }
        return false;
    }

    public void setTarget(String target)
    {
        setAttributeById(HTML.ATTR_TARGET, target);
    }

    public String getTarget()
    {
        return getAttribute(HTML.ATTR_TARGET);
    }

    public void setMethod(String method)
    {
        setAttributeById(HTML.ATTR_METHOD, method);
    }

    public String getMethod()
    {
        return getAttribute(HTML.ATTR_METHOD);
    }

    public void setEnctype(String arg1)
    {
        // TODO: not implemented
    }

    public String getEnctype()
    {
        String enctype = getAttribute(HTML.ATTR_ENCTYPE);
        if (enctype != null)
        {
            return enctype;
        }
        else
        {
            // With no enctype attribute, the URL-encoded type is reported.
            return "application/x-www-form-urlencoded";
        }
    }

    public void setAction(String action)
    {
        setAttributeById(HTML.ATTR_ACTION, action);
    }

    public String getAction()
    {
        return getAttribute(HTML.ATTR_ACTION);
    }

    public void setAcceptCharset(String arg1)
    {
        // TODO: not implemented
    }

    public String getAcceptCharset()
    {
        // TODO: not implemented
        return null;
    }

    /**
     * Adds the controls of still-attached associated elements to allControls and removedControls,
     * and drops elements that are detached.
     */
    void removeStaleControls(HashArray allControls, Vector removedControls)
    {
        if (associatedElements == null)
        {
            return;
        }
        for (int i = 0; i < associatedElements.size(); ++i)
        {
            DNode n = (DNode) associatedElements.elementAt(i);
            // walk up to check whether the node is still attached to this document
            DNode doc = n;
            // This local variable shadows the field, so this.doc refers to the document. The walk
            // ends at the document, or at null when the node is detached.
            while (doc != this.doc && doc != null)
            {
                doc = doc.getParentDNode();
            }
            if (doc == null)
            {
                associatedElements.removeElementAt(i);
                // Stepping back keeps the element that shifted into slot i from being skipped.
                --i;
            }
            else
            {
                getControls().collect(n, allControls, removedControls);
            }
        }
    }
    
    public int getLength()
    {
        return getControls().getLength();
    }

    public HTMLCollection getElements()
    {
        return getControls();
    }
    
    private FormControlCollection getControls()
    {
        // Created on first use, so a form with no reads of its controls never builds the
        // collection.
        if (controls == null)
        {
            controls = new FormControlCollection(this);
        }
        return controls;
    }

    /**
     * Registering the same element twice has no extra effect. Form control elements are also
     * pointed back at this form.
     */
    void registerControl(DElement e)
    {
        if (associatedElements == null)
        {
            associatedElements = new Vector();
        }
        if (!associatedElements.contains(e))
        {
            associatedElements.addElement(e);
        }
        if (e instanceof FormControlElement)
        {
            ((FormControlElement) e).setDForm(this);
        }
    }

    /**
     * Checks the node itself and then each ancestor. A match needs both the form tag id and the
     * DFormElement class. It returns null when no such ancestor exists.
     */
    static DFormElement findEnclosingForm(DNode node)
    {
        while (node != null)
        {
            if (node.nameId == HTML.TAG_FORM && node instanceof DFormElement)
            {
                return (DFormElement) node;
            }
            node = node.parent;
        }
        return null;
    }

    protected DFormElement(DDocument doc, int nameId)
    {
        super(doc, nameId);
        associatedElements = null;
    }
}
