<?xml version="1.0"?>
<!-- MathML (content MathML from the computer-algebra process, or presentation MathML from the
     2-D editor) to the one-line formula syntax of parser.Parser. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="text" encoding="UTF-8"/>
  <xsl:strip-space elements="*"/>

  <!-- content MathML -->
  <xsl:template match="cn">
    <xsl:choose>
      <xsl:when test="starts-with(normalize-space(.), '-')">(<xsl:value-of select="normalize-space(.)"/>)</xsl:when>
      <xsl:otherwise><xsl:value-of select="normalize-space(.)"/></xsl:otherwise>
    </xsl:choose>
  </xsl:template>
  <xsl:template match="ci"><xsl:value-of select="normalize-space(.)"/></xsl:template>
  <xsl:template match="pi">pi</xsl:template>
  <xsl:template match="exponentiale">exp(1)</xsl:template>

  <xsl:template match="apply">
    <xsl:variable name="op" select="local-name(*[1])"/>
    <xsl:variable name="args" select="*[position() &gt; 1][not(self::degree)]"/>
    <xsl:choose>
      <xsl:when test="$op = 'plus'">(<xsl:call-template name="join"><xsl:with-param name="nodes" select="$args"/><xsl:with-param name="sep">+</xsl:with-param></xsl:call-template>)</xsl:when>
      <xsl:when test="$op = 'times'">(<xsl:call-template name="join"><xsl:with-param name="nodes" select="$args"/><xsl:with-param name="sep">*</xsl:with-param></xsl:call-template>)</xsl:when>
      <xsl:when test="$op = 'minus' and count($args) = 1">(-<xsl:apply-templates select="$args"/>)</xsl:when>
      <xsl:when test="$op = 'minus'">(<xsl:apply-templates select="$args[1]"/>-<xsl:apply-templates select="$args[2]"/>)</xsl:when>
      <xsl:when test="$op = 'divide'">(<xsl:apply-templates select="$args[1]"/>/<xsl:apply-templates select="$args[2]"/>)</xsl:when>
      <xsl:when test="$op = 'power'">(<xsl:apply-templates select="$args[1]"/>^<xsl:apply-templates select="$args[2]"/>)</xsl:when>
      <xsl:when test="$op = 'root' and degree">((<xsl:apply-templates select="$args"/>)^(1/<xsl:apply-templates select="degree/*"/>))</xsl:when>
      <xsl:when test="$op = 'root'">sqrt(<xsl:apply-templates select="$args"/>)</xsl:when>
      <xsl:when test="$op = 'eq'"><xsl:apply-templates select="$args[1]"/>=<xsl:apply-templates select="$args[2]"/></xsl:when>
      <xsl:when test="$op = 'ci'"><xsl:value-of select="normalize-space(*[1])"/>(<xsl:call-template name="join"><xsl:with-param name="nodes" select="$args"/><xsl:with-param name="sep">,</xsl:with-param></xsl:call-template>)</xsl:when>
      <xsl:otherwise><xsl:value-of select="$op"/>(<xsl:call-template name="join"><xsl:with-param name="nodes" select="$args"/><xsl:with-param name="sep">,</xsl:with-param></xsl:call-template>)</xsl:otherwise>
    </xsl:choose>
  </xsl:template>

  <xsl:template name="join">
    <xsl:param name="nodes"/>
    <xsl:param name="sep"/>
    <xsl:for-each select="$nodes">
      <xsl:if test="position() &gt; 1"><xsl:value-of select="$sep"/></xsl:if>
      <xsl:apply-templates select="."/>
    </xsl:for-each>
  </xsl:template>

  <!-- presentation MathML -->
  <xsl:template match="mi|mn">
    <xsl:value-of select="normalize-space(.)"/>
    <!-- adjacent names and numbers are a product: "x y", not the name "xy" -->
    <xsl:if test="following-sibling::*[1][self::mi or self::mn]"><xsl:text> </xsl:text></xsl:if>
  </xsl:template>
  <xsl:template match="mo">
    <xsl:variable name="t" select="normalize-space(.)"/>
    <xsl:choose>
      <xsl:when test="$t = '&#x2192;' or $t = '&#x27F6;'">-&gt;</xsl:when>
      <xsl:when test="$t = '&#x2190;' or $t = '&#x27F5;'">&lt;-</xsl:when>
      <xsl:when test="$t = '&#x21D4;' or $t = '&#x2194;' or $t = '&#x21CC;'">&lt;=&gt;</xsl:when>
      <xsl:otherwise><xsl:value-of select="translate($t, '&#x2212;&#x2013;&#x22C5;&#xB7;&#xD7;&#x2062;&#xB1;&#x2061;&#x2009;', '--****?')"/></xsl:otherwise>
    </xsl:choose>
  </xsl:template>
  <xsl:template match="mtext"><xsl:value-of select="normalize-space(.)"/></xsl:template>
  <xsl:template match="msup">(<xsl:apply-templates select="*[1]"/>)^(<xsl:apply-templates select="*[2]"/>)</xsl:template>
  <xsl:template match="msub"><xsl:apply-templates select="*[1]"/>_<xsl:apply-templates select="*[2]"/></xsl:template>
  <xsl:template match="mfrac">(<xsl:apply-templates select="*[1]"/>)/(<xsl:apply-templates select="*[2]"/>)</xsl:template>
  <xsl:template match="msqrt">sqrt(<xsl:apply-templates/>)</xsl:template>
  <xsl:template match="mroot">(<xsl:apply-templates select="*[1]"/>)^(1/(<xsl:apply-templates select="*[2]"/>))</xsl:template>
  <xsl:template match="mfenced">
    <xsl:value-of select="concat(substring('(', 1 div not(@open)), @open)"/>
    <xsl:call-template name="join"><xsl:with-param name="nodes" select="*"/><xsl:with-param name="sep">,</xsl:with-param></xsl:call-template>
    <xsl:value-of select="concat(substring(')', 1 div not(@close)), @close)"/>
  </xsl:template>
  <xsl:template match="annotation|annotation-xml"/>
</xsl:stylesheet>
