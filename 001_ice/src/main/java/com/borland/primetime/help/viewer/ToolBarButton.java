/*
 * Draws a lightweight toolbar button driven by a Swing Action and fires that action on a left
 * click. initButton copies the action's descriptions, icon and enabled state. The text setters
 * decide whether the text is painted or shown as the tooltip. paintComponent draws the icon, the
 * text (cut down with an ellipsis when it doesn't fit) and a raised or sunken edge chosen by
 * buttonPopState from the rollover and press flags that processMouseEvent maintains. Two static
 * flags are shared by all instances, so a press or an open popup in one button stops rollover
 * highlighting in the others. A fixed size, 25x25 by default, overrides the size computed from
 * content.
 */
package com.borland.primetime.help.viewer;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Action;
import javax.swing.GrayFilter;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JToolTip;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

class ToolBarButton extends JComponent {
    /**
     * Action property keys read by initButton and the property listener, which pass the same
     * literal strings directly.
     */
    public static final String ALT_SHORT_DESCRIPTION = "AltShortDescription";

    public static final String LARGE_ICON = "LargeIcon";

    protected Image dither;

    protected boolean center;
    protected boolean showText;
    protected boolean showIcon;
    protected boolean popping;
    /**
     * rollover is set while the pointer is over the button, and mouseDown while a left press that
     * began here is held; together they pick the pop state.
     */
    protected boolean mouseDown;
    protected boolean rollover;

    protected String longText;
    protected String altShortText;
    protected String shortText;

    protected int gapSize;

    protected Icon icon_roll;
    protected Icon icon_dis;
    protected Icon icon;
    protected boolean useSmallIcon;

    protected Action action;
    protected Object source;

    protected ActionEvent ae;

    /**
     * popWidth is the strip at the right edge left outside the border when hasPopBar is true; a
     * fixed width or height of 0 means it is computed from content.
     */
    protected int popWidth;
    protected int fixedHeight;
    protected int fixedWidth;

    protected static Icon icon_marker;

    /**
     * Shared by every button: while any button is held or popping, the others don't highlight on
     * mouse enter.
     */
    protected static boolean globalPopping = false;
    protected static boolean globalMouseDown = false;

    /**
     * The values buttonPopState returns: pressed, plain and hovered.
     */
    protected static final int DOWN = -1;
    protected static final int FLAT = 0;
    protected static final int UP = 1;

    JToolTip toolTip;

    /**
     * Left empty, so no child component is ever painted over the button.
     */
    public void paintChildren(Graphics graphics) {
    }

    /**
     * A raised edge is light on the top and left and dark on the bottom and right; a sunken edge
     * swaps them. Both shades come from Panel.background.
     */
    public void drawBorder(Graphics graphics, Rectangle bounds, boolean raised) {
        Color oldColor = graphics.getColor();
        Color background = UIManager.getColor("Panel.background");
        Color light = background;
        Color dark = background;
        Color topLeft;
        Color bottomRight;
        if (raised) {
            topLeft = background.brighter();
            bottomRight = background.darker();
        } else {
            topLeft = background.darker();
            bottomRight = background.brighter();
        }

        graphics.setColor(topLeft);
        graphics.drawLine(bounds.x, bounds.y, bounds.x, bounds.y + bounds.height - 1);
        graphics.drawLine(bounds.x, bounds.y, bounds.x + bounds.width - 1, bounds.y);
        graphics.setColor(bottomRight);
        graphics.drawLine(bounds.x + bounds.width - 1, bounds.y, bounds.x + bounds.width - 1, bounds.y + bounds.height - 1);
        graphics.drawLine(bounds.x, bounds.y + bounds.height - 1, bounds.x + bounds.width - 1, bounds.y + bounds.height - 1);
    }

    /**
     * Draws a downward arrow made of rows of 5, 3 and 1 pixels; with popWidth 12 and a height of
     * 25 it is shifted by (3, 11). The bounds rectangle is moved in place.
     */
    public void drawPopArrow(Graphics graphics, Rectangle bounds) {
        Dimension size = this.getSize();
        bounds.x += (int)Math.ceil((double)((this.popWidth - 5) / 2));
        bounds.y += (int)Math.ceil((double)((size.height - 3) / 2));
        Color oldColor = graphics.getColor();
        graphics.setColor(this.isEnabled() ? Color.black : UIManager.getColor("Separator.shadow"));
        graphics.drawLine(bounds.x, bounds.y, bounds.x + 4, bounds.y);
        graphics.drawLine(bounds.x + 1, bounds.y + 1, bounds.x + 3, bounds.y + 1);
        graphics.drawLine(bounds.x + 2, bounds.y + 2, bounds.x + 2, bounds.y + 2);
        graphics.setColor(oldColor);
    }

    public void paintComponent(Graphics graphics) {
        super.paintComponent(graphics);
        Dimension size = this.getSize();
        int popState = this.buttonPopState();
        int iconRight = 0;
        int textWidth = 0;
        // With text shown and center set, the icon and text are centered together; otherwise the
        // icon starts one gap in. With no text, the icon is centered alone: a 16-pixel icon in a
        // 25-pixel button gives (25-16)/2 = 4, since the int division truncates.
        if (this.showIcon) {
            Icon buttonIcon = this.theIcon();
            int iconWidth = buttonIcon.getIconWidth();
            int iconHeight = buttonIcon.getIconHeight();
            int iconX;
            if (this.showText && this.shortText != null) {
                if (this.center) {
                    FontMetrics labelMetrics = graphics.getFontMetrics(UIManager.getFont("Label.font"));
                    // Measures the alternate text when present, the same string that is drawn
                    // below.
                    textWidth = labelMetrics.stringWidth(this.altShortText != null ? this.altShortText : this.shortText);
                    iconX = (int)Math.ceil((double)((size.width - iconWidth - this.gapSize - textWidth) / 2));
                } else {
                    iconX = this.gapSize;
                }
            } else {
                iconX = (int)Math.ceil((double)((size.width - iconWidth) / 2));
            }

            int iconY = (int)Math.ceil((double)((size.height - iconHeight) / 2));
            // In the pressed state the icon shifts one pixel right and down for a sunken look.
            if (popState == -1) {
                ++iconX;
                ++iconY;
            }

            buttonIcon.paintIcon(this, graphics, iconX, iconY);
            iconRight = iconX + iconWidth;
        }

        if (this.showText && this.shortText != null) {
            String text = this.altShortText != null ? this.altShortText : this.shortText;
            Font font = UIManager.getFont("Label.font");
            FontMetrics metrics = graphics.getFontMetrics(font);
            if (textWidth == 0) {
                textWidth = metrics.stringWidth(text);
            }

            // Centers the line box vertically; a height of 25, a line height of 15 and an ascent
            // of 12 give 5 + 12 = 17.
            int baseline = (int)Math.ceil((double)((size.height - metrics.getHeight()) / 2)) + metrics.getAscent();
            int textX;
            // Text alone is centered; otherwise it starts one gap after the icon's right edge, or
            // at the gap when no icon is shown, since iconRight stays 0.
            if (!this.showIcon && this.center) {
                textX = (int)Math.ceil((double)((size.width - textWidth) / 2)) + (popState == -1 ? 1 : 0);
            } else {
                textX = iconRight + this.gapSize;
            }

            int remaining = size.width - textX;
            // With width 60, textX 28 and gap 6, 32 pixels remain; text 40 wide exceeds 26, so
            // characters are dropped one at a time until it fits in 26 minus the width of the
            // ellipsis. If nothing fits, only the ellipsis is drawn.
            if (textWidth > remaining - this.gapSize) {
                // shorten the text until it fits together with the trailing ellipsis
                int maxWidth;
                for(maxWidth = remaining - this.gapSize - metrics.stringWidth("..."); text.length() > 0 && textWidth > maxWidth; textWidth = metrics.stringWidth(text)) {
                    if (text.length() > 1) {
                        text = text.substring(0, text.length() - 1);
                    } else {
                        text = "";
                    }
                }

                text = text + "...";
            }

            if (popState == -1) {
                ++baseline;
            }

            graphics.setFont(font);
            if (this.isEnabled()) {
                graphics.setColor(UIManager.getColor("Label.foreground"));
                graphics.drawString(text, textX, baseline);
            } else {
                graphics.setColor(UIManager.getColor("Separator.highlight"));
                graphics.drawString(text, textX + 1, baseline + 1);
                graphics.setColor(UIManager.getColor("Separator.shadow"));
                graphics.drawString(text, textX, baseline);
            }
        }

        // With a pop bar the edge stops short of the popWidth strip; in the plain state no edge is
        // drawn at all.
        Rectangle borderBounds = this.hasPopBar() ? new Rectangle(0, 0, size.width - this.popWidth, size.height) : new Rectangle(0, 0, size.width, size.height);
        if (popState != 0) {
            this.drawBorder(graphics, borderBounds, popState == 1);
        }

    }

    /**
     * A disabled button prefers the grayed icon, then falls back to the normal icon, then to the
     * shared icon_marker.
     */
    protected Icon theIcon() {
        Icon result = !this.isEnabled() ? this.icon_dis : this.icon;
        if (result == null) {
            result = this.icon;
            if (result == null) {
                result = icon_marker;
            }
        }

        return result;
    }

    protected int popPopState() {
        return 0;
    }

    /**
     * Returns -1 only while an enabled button is both hovered and held, 1 while it is only
     * hovered, and otherwise 0.
     */
    protected int buttonPopState() {
        boolean enabled = this.isEnabled();
        return this.rollover && this.mouseDown && enabled ? -1 : (this.rollover && enabled ? 1 : 0);
    }

    protected boolean hasPopBar() {
        return false;
    }

    protected void processMouseEvent(MouseEvent event) {
        boolean wasPopping = globalPopping;
        super.processMouseEvent(event);
        // ignore the event if handling it closed a popup
        if (wasPopping && !globalPopping) {
        } else if (!event.isConsumed()) {
            // The second click of a double click is skipped, so it neither arms nor fires the
            // button.
            if (event.getClickCount() == 2) {
            } else {
                boolean rightButton = SwingUtilities.isRightMouseButton(event);
                switch(event.getID()) {
                    // The IDs are the MouseEvent constants 500 clicked, 501 pressed, 502 released,
                    // 503 moved, 504 entered and 505 exited; clicks and moves do nothing, because
                    // firing happens on release.
                    case 500:
                    default:
                        break;
                    case 501:
                        this.rollover = true;
                        // A right-button press or a press on a disabled button still marks
                        // rollover but never arms the button.
                        if (rightButton || !this.isEnabled()) {
                            return;
                        }

                        this.mouseDown = true;
                        globalMouseDown = true;
                        this.repaint();
                        break;
                    case 502:
                        if (rightButton || !this.isEnabled()) {
                            return;
                        }

                        this.mouseDown = false;
                        globalMouseDown = false;
                        // Fires only if the pointer is still over the button, so dragging off
                        // before release cancels; popping also blocks firing.
                        if (this.rollover && !this.popping) {
                            this.fire();
                        }

                        this.repaint();
                        break;
                    case 503:
                        break;
                    case 504:
                        // Entering doesn't highlight while another button is held or a popup is
                        // open, unless this button is the one being held.
                        if (!this.mouseDown && (globalMouseDown || globalPopping)) {
                            break;
                        }

                        this.rollover = true;
                        this.repaint();
                        break;
                    case 505:
                        this.rollover = false;
                        // Repaints on exit only when this button is held or nothing is held or
                        // popping anywhere, matching the rule used on enter.
                        if (this.mouseDown || !globalMouseDown && !globalPopping) {
                            this.repaint();
                        }
                }

            }
        }
    }

    /**
     * Does nothing without an enabled action. One ActionEvent is made on first use, with the
     * source field, ID 1001 (ACTION_PERFORMED) and an empty command, and is reused for every
     * firing.
     */
    protected void fire() {
        if (this.action != null && this.action.isEnabled()) {
            ActionListener listener = this.action;
            if (listener != null) {
                if (this.ae == null) {
                    this.ae = new ActionEvent(this.source, 1001, "");
                }

                listener.actionPerformed(this.ae);
            }

        }
    }

    /**
     * The action must be non-null because it is read at once. Only String and Icon values are
     * taken, and 16L is MOUSE_EVENT_MASK, so processMouseEvent gets mouse events even with no
     * listener added.
     */
    protected void initButton() {
        this.setRequestFocusEnabled(false);
        Object value = this.action.getValue("ShortDescription");
        if (value instanceof String) {
            this.setShortText((String)value);
        }

        value = this.action.getValue("AltShortDescription");
        if (value instanceof String) {
            this.setAltShortText((String)value);
        }

        value = this.action.getValue("LongDescription");
        if (value instanceof String) {
            this.setLongText((String)value);
        }

        // The key depends on useSmallIcon, so the large icon is read only when small icons are
        // off.
        value = this.action.getValue(this.useSmallIcon ? "SmallIcon" : "LargeIcon");
        if (value instanceof Icon) {
            this.setIcon((Icon)value);
        }

        this.setEnabled(this.action.isEnabled());
        this.enableEvents(16L);
    }

    /**
     * Keeps one tooltip per button; on reuse, updateUI refreshes it for the current look and feel.
     */
    public JToolTip createToolTip() {
        if (this.toolTip == null) {
            this.toolTip = super.createToolTip();
        } else {
            this.toolTip.updateUI();
        }

        return this.toolTip;
    }

    /**
     * Detaches and drops the cached tooltip when the button leaves the hierarchy, so the next
     * createToolTip builds a new one.
     */
    public void removeNotify() {
        super.removeNotify();

        try {
            if (this.toolTip != null) {
                this.toolTip.setComponent((JComponent)null);
                this.toolTip = null;
            }
        } catch (Exception e) {
        }

    }

    protected void setAltShortText(String altShortText) {
        // An alternate text equal to the short text is ignored. When text is hidden, a non-null
        // alternate text replaces the short text as the tooltip.
        if (this.shortText == null || altShortText == null || !this.shortText.equals(altShortText)) {
            this.altShortText = altShortText;
            if (this.showText || altShortText == null) {
                this.repaint();
            } else {
                this.setToolTipText(altShortText);
            }

        }
    }

    /**
     * Hidden text turns the short text into the tooltip; shown text is painted instead.
     */
    protected void setShortText(String shortText) {
        this.shortText = shortText;
        if (!this.showText) {
            this.setToolTipText(shortText);
        } else {
            this.repaint();
        }

    }

    /**
     * The long description becomes the tooltip only while text is shown; while it is hidden,
     * setShortText owns the tooltip.
     */
    protected void setLongText(String longText) {
        this.longText = longText;
        if (this.showText) {
            this.setToolTipText(longText);
        }

    }

    /**
     * Strips every trailing period, so "Open..." becomes "Open"; null passes through.
     */
    public void setToolTipText(String text) {
        while(text != null && text.endsWith(".")) {
            text = text.substring(0, text.length() - 1);
        }

        super.setToolTipText(text);
    }

    public boolean isFocusTraversable() {
        return false;
    }

    /**
     * Returns the fixed size when both sides are set. Otherwise, with gap 6, a 16x16 icon and text
     * 40 wide and 15 high, the width is 6 + (16 + 6) + 40 + 6 = 74 and the height is 12 + 16 = 28.
     */
    public Dimension getPreferredSize() {
        Dimension preferred = new Dimension(this.fixedWidth, this.fixedHeight);
        if (this.fixedWidth > 0 && this.fixedHeight > 0) {
            return preferred;
        }

        int textWidth = 0;
        int textHeight = 0;
        if (this.showText && this.shortText != null) {
            // getGraphics can be null before the button is displayable, in which case the text
            // adds nothing to the size.
            Graphics graphics = this.getGraphics();
            if (graphics != null) {
                FontMetrics metrics = graphics.getFontMetrics(UIManager.getFont("Label.font"));
                textWidth = metrics.stringWidth(this.altShortText != null ? this.altShortText : this.shortText);
                textHeight = metrics.getHeight();
                graphics.dispose();
            }
        }

        int iconWidth = 0;
        int iconHeight = 0;
        if (this.showIcon) {
            iconWidth = this.theIcon().getIconWidth();
            if (this.showText) {
                iconWidth += this.gapSize;
            }

            iconHeight = this.theIcon().getIconHeight();
        }

        if (this.fixedWidth <= 0) {
            preferred.width = this.gapSize + iconWidth + textWidth + this.gapSize;
        }

        if (this.fixedHeight <= 0) {
            preferred.height = 2 * this.gapSize + (textHeight > iconHeight ? textHeight : iconHeight);
        }

        return preferred;
    }

    public Action getAction() {
        return this.action;
    }

    public Object getSource() {
        return this.source;
    }

    /**
     * Repaints even when the icon is cleared. A grayed copy is derived for the disabled state; an
     * icon that isn't an ImageIcon is first painted into an ARGB image (type 2).
     */
    public void setIcon(Icon icon) {
        this.icon = icon;
        this.icon_dis = null;
        this.icon_roll = null;
        this.repaint();
        if (this.icon == null) {
            return;
        }

        Image image;
        if (this.icon instanceof ImageIcon) {
            image = ((ImageIcon)this.icon).getImage();
        } else {
            image = new BufferedImage(this.icon.getIconWidth(), this.icon.getIconHeight(), 2);
            Graphics graphics = image.getGraphics();
            this.icon.paintIcon(null, graphics, 0, 0);
            graphics.dispose();
        }

        Image disabledImage = GrayFilter.createDisabledImage(image);
        this.icon_dis = new ImageIcon(disabledImage);
    }

    public boolean isUseSmallIcon() {
        return this.useSmallIcon;
    }

    /**
     * Fetches the icon again from the action under the other key; a value that isn't an Icon
     * leaves the current icon in place.
     */
    public void setUseSmallIcon(boolean useSmallIcon) {
        if (useSmallIcon != this.useSmallIcon) {
            this.useSmallIcon = useSmallIcon;
            if (this.action != null) {
                Object value = this.action.getValue(useSmallIcon ? "SmallIcon" : "LargeIcon");
                if (value instanceof Icon) {
                    this.setIcon((Icon)value);
                }
            }
            this.repaint();
        }

    }

    public boolean isCentered() {
        return this.center;
    }

    public void setCentered(boolean center) {
        if (this.center != center) {
            this.center = center;
            this.repaint();
        }

    }

    public boolean isShowText() {
        return this.showText;
    }

    /**
     * Running the text setters again moves the tooltip between the short or alternate text and the
     * long text for the new mode.
     */
    public void setShowText(boolean showText) {
        if (this.showText != showText) {
            this.showText = showText;
            this.setShortText(this.shortText);
            this.setAltShortText(this.altShortText);
            this.setLongText(this.longText);
            this.repaint();
        }

    }

    public boolean isShowIcon() {
        return this.showIcon;
    }

    public void setShowIcon(boolean showIcon) {
        if (this.showIcon != showIcon) {
            this.showIcon = showIcon;
            this.repaint();
        }

    }

    public int getGapSize() {
        return this.gapSize;
    }

    public void setGapSize(int gapSize) {
        this.gapSize = gapSize;
    }

    public int getFixedHeight() {
        return this.fixedHeight;
    }

    /**
     * Values of 0 or less are stored as 0, which makes getPreferredSize compute the height;
     * invalidate makes the layout ask again.
     */
    public void setFixedHeight(int fixedHeight) {
        if (fixedHeight != this.fixedHeight) {
            if (fixedHeight > 0) {
                this.fixedHeight = fixedHeight;
            } else {
                this.fixedHeight = 0;
            }

            this.invalidate();
            this.repaint();
        }

    }

    public int getFixedWidth() {
        return this.fixedWidth;
    }

    public void setFixedWidth(int fixedWidth) {
        if (fixedWidth != this.fixedWidth) {
            if (fixedWidth > 0) {
                this.fixedWidth = fixedWidth;
            } else {
                this.fixedWidth = 0;
            }

            this.invalidate();
            this.repaint();
        }

    }

    public Dimension getFixedSize() {
        return new Dimension(this.fixedWidth, this.fixedHeight);
    }

    /**
     * A null size is ignored, so the constructors that pass null keep the 25x25 default.
     */
    public void setFixedSize(Dimension size) {
        if (size != null) {
            this.setFixedWidth(size.width);
            this.setFixedHeight(size.height);
        }

    }

    /**
     * After this, fire does nothing because the action is null.
     */
    public void clear() {
        this.source = null;
        this.action = null;
    }

    /**
     * The defaults are a 25x25 fixed size, gap 6, popWidth 12, icon shown, text hidden and
     * centered layout. They are set before setFixedSize and initButton, which read them.
     */
    public ToolBarButton(Object source, Action action, Dimension size, boolean useSmallIcon) {
        this.fixedHeight = 25;
        this.fixedWidth = 25;
        this.popWidth = 12;
        this.ae = null;
        this.useSmallIcon = true;
        this.gapSize = 6;
        this.rollover = false;
        this.mouseDown = false;
        this.popping = false;
        this.showIcon = true;
        this.showText = false;
        this.center = true;
        this.source = source;
        this.action = action;
        this.useSmallIcon = useSmallIcon;
        // A zero in either dimension of size makes that side computed from content.
        this.setFixedSize(size);
        this.initButton();
    }

    public ToolBarButton(Object source, Action action, Dimension size) {
        this(source, action, size, true);
    }

    public ToolBarButton(Object source, Action action) {
        this(source, action, (Dimension)null, true);
    }

    /**
     * Forwards property changes from an action to the button it was created in.
     */
    public class ActionPropertyChangeListener implements PropertyChangeListener {
        private final ToolBarButton owner;

        public void propertyChange(PropertyChangeEvent event) {
            String propertyName = event.getPropertyName();
            if ("ShortDescription".equals(propertyName)) {
                String newValue = (String)event.getNewValue();
                // A null or empty description is replaced by the action's toString.
                this.owner.setShortText(newValue != null && !"".equals(newValue) ? newValue : this.owner.action.toString());
            } else if ("AltShortDescription".equals(propertyName)) {
                String newValue = (String)event.getNewValue();
                this.owner.setAltShortText(newValue != null && !"".equals(newValue) ? newValue : this.owner.action.toString());
            } else if ("LongDescription".equals(propertyName)) {
                String newValue = (String)event.getNewValue();
                this.owner.setLongText(newValue != null && !"".equals(newValue) ? newValue : this.owner.action.toString());
            } else if ("enabled".equals(propertyName)) {
                this.owner.setEnabled(this.owner.action.isEnabled());
            } else if ("SmallIcon".equals(propertyName)) {
                // Only SmallIcon changes are followed here; the new value goes straight to
                // setIcon.
                Icon newIcon = (Icon)event.getNewValue();
                this.owner.setIcon(newIcon);
            }

        }

        public ActionPropertyChangeListener() {
            this.owner = ToolBarButton.this;
        }
    }
}
