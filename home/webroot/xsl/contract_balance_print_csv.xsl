<?xml version="1.0" encoding="UTF-8"?>
<!-- Balance of a contract by months (BalanceService.getDataSource, mode 3) as CSV. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:output method="text" encoding="UTF-8"/>
	<xsl:template match="/data">
		<xsl:text>Месяц;Входящий остаток;Приход;Наработка;Расход;Исходящий остаток&#10;</xsl:text>
		<xsl:for-each select="row">
			<xsl:value-of select="@month"/>;<xsl:value-of select="@input_balance"/>;<xsl:value-of select="@payment"/>;<xsl:value-of select="@account"/>;<xsl:value-of select="@charge"/>;<xsl:value-of select="@output_balance"/><xsl:text>&#10;</xsl:text>
		</xsl:for-each>
	</xsl:template>
</xsl:stylesheet>
