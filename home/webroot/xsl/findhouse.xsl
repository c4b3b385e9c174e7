<?xml version="1.0" encoding="UTF-8"?>
<!-- The answer of the public action CheckHouse (ct=html): a form of street, house and fraction, and whether the house is in the address base. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:output method="html" encoding="UTF-8"/>
	<xsl:template match="/data">
		<html><body>
			<form method="get" action="{@contextPath}/pubexecuter">
				<input type="hidden" name="module" value="admin"/><input type="hidden" name="action" value="CheckHouse"/><input type="hidden" name="ct" value="html"/>
				Улица <select name="street"><xsl:for-each select="street_list/item"><option value="{@id}"><xsl:if test="@id = /data/house/@street"><xsl:attribute name="selected">selected</xsl:attribute></xsl:if><xsl:value-of select="@title"/></option></xsl:for-each></select>
				Дом <input name="house" value="{house/@house}"/> Дробь <input name="frac" value="{house/@frac}"/>
				<input type="submit" value="Проверить"/>
			</form>
			<xsl:for-each select="house">
				<p><xsl:choose><xsl:when test="@connect = 'ok'">Дом есть в базе адресов</xsl:when><xsl:otherwise>Дома нет в базе адресов</xsl:otherwise></xsl:choose></p>
			</xsl:for-each>
		</body></html>
	</xsl:template>
</xsl:stylesheet>
