<?xml version="1.0"?>
<!-- DefaultTransform's view of an XML document without a stylesheet: an indented tree. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="html"/>

  <xsl:template match="/">
    <xsl:choose>
      <xsl:when test="translate(local-name(*), 'HTML', 'html') = 'html'">
        <xsl:copy-of select="*"/>
      </xsl:when>
      <xsl:otherwise>
        <html><body><xsl:apply-templates/></body></html>
      </xsl:otherwise>
    </xsl:choose>
  </xsl:template>

  <xsl:template match="*">
    <div style="margin-left: 1em; font-family: monospace">
      <xsl:text>&lt;</xsl:text><b><xsl:value-of select="name()"/></b>
      <xsl:for-each select="@*">
        <xsl:text> </xsl:text><xsl:value-of select="name()"/>="<i><xsl:value-of select="."/></i>"</xsl:for-each>
      <xsl:choose>
        <xsl:when test="node()">
          <xsl:text>&gt;</xsl:text>
          <xsl:apply-templates/>
          <xsl:text>&lt;/</xsl:text><b><xsl:value-of select="name()"/></b><xsl:text>&gt;</xsl:text>
        </xsl:when>
        <xsl:otherwise>/&gt;</xsl:otherwise>
      </xsl:choose>
    </div>
  </xsl:template>

  <xsl:template match="text()[normalize-space()]">
    <div style="margin-left: 1em"><xsl:value-of select="."/></div>
  </xsl:template>
  <xsl:template match="text()"/>

  <xsl:template match="comment()">
    <div style="margin-left: 1em; color: gray">&lt;!--<xsl:value-of select="."/>--&gt;</div>
  </xsl:template>

  <xsl:template match="processing-instruction()">
    <div style="margin-left: 1em; color: blue">&lt;?<xsl:value-of select="name()"/><xsl:text> </xsl:text><xsl:value-of select="."/>?&gt;</div>
  </xsl:template>
</xsl:stylesheet>
