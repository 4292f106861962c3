<?xml version="1.0" encoding="UTF-8"?>
<!-- Copies document() of a shapefile, which the resolver reads as GML. Run with -it:main. -->
<xsl:stylesheet version="2.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <!-- The .shp path is taken relative to the working directory, not to this stylesheet. -->
  <xsl:param name="shp" select="'src/test/resources/points.shp'"/>
  <xsl:template name="main">
    <xsl:copy-of select="document($shp)"/>
  </xsl:template>
</xsl:stylesheet>
