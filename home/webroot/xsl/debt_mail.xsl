<?xml version="1.0" encoding="UTF-8"?>
<!-- The letter of the task DebtMailSender to a debtor: the contract, its balance and the date the limit returns. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:output method="html" encoding="UTF-8"/>
	<xsl:template match="/data">
		<html>
			<body>
				<p>Договор <xsl:value-of select="contract/@title"/>: баланс <xsl:value-of select="contract/@balance"/>.</p>
				<p>С <xsl:value-of select="task/@date"/> лимит договора вернётся к прежнему значению; пополните баланс, чтобы услуги не были приостановлены.</p>
			</body>
		</html>
	</xsl:template>
</xsl:stylesheet>
