<?xml version="1.0" encoding="UTF-8"?>
<!-- Balance of a contract by months (BalanceService.getDataSource, mode 3) as HTML. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:output method="html" encoding="UTF-8"/>
	<xsl:template match="/data">
		<html>
			<body>
				<h3>Баланс договора <xsl:value-of select="@contractTitle"/>, <xsl:value-of select="@date1"/> - <xsl:value-of select="@date2"/></h3>
				<table border="1" cellspacing="0" cellpadding="3">
					<tr><th>Месяц</th><th>Входящий остаток</th><th>Приход</th><th>Наработка</th><th>Расход</th><th>Исходящий остаток</th></tr>
					<xsl:for-each select="row">
						<tr><td><xsl:value-of select="@month"/></td><td><xsl:value-of select="@input_balance"/></td><td><xsl:value-of select="@payment"/></td><td><xsl:value-of select="@account"/></td><td><xsl:value-of select="@charge"/></td><td><xsl:value-of select="@output_balance"/></td></tr>
					</xsl:for-each>
				</table>
			</body>
		</html>
	</xsl:template>
</xsl:stylesheet>
