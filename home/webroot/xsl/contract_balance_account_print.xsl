<?xml version="1.0" encoding="UTF-8"?>
<!-- Report of the payments, charges or accounts of a contract (BalanceService.getDataSource, modes 0-2) as HTML. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:output method="html" encoding="UTF-8"/>
	<xsl:template match="/data">
		<html>
			<body>
				<h3><xsl:value-of select="@reportTitle"/>: договор <xsl:value-of select="@contractTitle"/>, <xsl:value-of select="@date1"/> - <xsl:value-of select="@date2"/></h3>
				<table border="1" cellspacing="0" cellpadding="3">
					<tr><th>Месяц</th><th><xsl:value-of select="@serviceName"/></th><th>Сумма</th></tr>
					<xsl:for-each select="row">
						<tr><td><xsl:value-of select="@date"/></td><td><xsl:value-of select="@serviceTitle"/></td><td><xsl:value-of select="@sum"/></td></tr>
					</xsl:for-each>
				</table>
			</body>
		</html>
	</xsl:template>
</xsl:stylesheet>
