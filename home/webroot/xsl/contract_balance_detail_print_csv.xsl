<?xml version="1.0" encoding="UTF-8"?>
<!-- Detailed balance of a contract, month by month (BalanceService.getDataSource, other modes) as CSV. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:output method="text" encoding="UTF-8"/>
	<xsl:template match="/data">
		<xsl:text>Месяц;Договор;Дата;Тип;Комментарий;Сумма;Остаток&#10;</xsl:text>
		<xsl:for-each select="month/row">
			<xsl:value-of select="../@title"/>;<xsl:value-of select="@contractTitle"/>;<xsl:value-of select="@date"/>;<xsl:value-of select="@type"/>;<xsl:value-of select="@comment"/>;<xsl:value-of select="@summa"/>;<xsl:value-of select="@summAfterCharge"/><xsl:text>&#10;</xsl:text>
		</xsl:for-each>
	</xsl:template>
</xsl:stylesheet>
