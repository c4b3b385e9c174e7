<?xml version="1.0" encoding="UTF-8"?>
<!-- The full card of a contract (old action ContractCard) as HTML: the contract's fields and its parameters. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:output method="html" encoding="UTF-8"/>
	<xsl:template match="/">
		<html>
			<body>
				<xsl:for-each select="//contract">
					<h3><xsl:value-of select="@title"/></h3>
					<table border="1" cellspacing="0" cellpadding="3">
						<tr><td>Код</td><td><xsl:value-of select="@id"/></td></tr>
						<tr><td>Комментарий</td><td><xsl:value-of select="@comment"/></td></tr>
						<tr><td>Период</td><td><xsl:value-of select="@date1"/> - <xsl:value-of select="@date2"/></td></tr>
						<tr><td>Лимит</td><td><xsl:value-of select="@closesumma"/></td></tr>
						<xsl:for-each select="parameters/parameter">
							<tr><td><xsl:value-of select="@title"/></td><td><xsl:value-of select="@value"/></td></tr>
						</xsl:for-each>
					</table>
				</xsl:for-each>
			</body>
		</html>
	</xsl:template>
</xsl:stylesheet>
